/*
 * Checks the favourites table of DBHandler on its own, without any screen. Favourites are found
 * and removed by channel id, and the lookup only matches an exact id. A stored row comes back with
 * every field it was saved with. Removing an id takes every copy of it and leaves the other rows
 * alone.
 */
package com.galdarex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galdarex.home.model.Channels;
import com.galdarex.home.utils.DBHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The favourites table's rules. */
@RunWith(RobolectricTestRunner.class)
public class DBHandlerTest {

    /**
     * Builds a channel whose pk id is the given id, with linktoplay "1", category Sports and
     * country UK, so every field can be checked after the round trip.
     */
    private static Channels channel(String id) {
        Channels channel = new Channels(id, "Channel " + id, id + ".png", "http://s/" + id, "", "", "1", "2", "Sports", "UK");
        channel.setLinktoplay("1");
        return channel;
    }

    @Test
    public void favouriteIsFoundByChannelIdAndComesBackWhole() {
        DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
        // Looking up an empty table gives false, not an error.
        assertFalse(db.isChannelFav("7"));
        db.addFavorite(channel("7"));
        assertTrue(db.isChannelFav("7"));
        assertFalse(db.isChannelFav("8"));
        // The stored row must come back whole, including linktoplay set through the setter and the
        // category and country.
        Channels back = db.getAllFavorite().get(0);
        assertEquals("Channel 7", back.getChannelName());
        assertEquals("1", back.getLinktoplay());
        assertEquals("Sports", back.getCatName());
        assertEquals("UK", back.getCountryName());
    }

    @Test
    public void removeByChannelIdTakesEveryCopyAndNothingElse() {
        DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
        db.addFavorite(channel("7"));
        // The same id is added twice, so the removal must take both copies.
        db.addFavorite(channel("7"));
        db.addFavorite(channel("9"));
        db.removeFavoriteByChannelId("7");
        // Removing an id that is not in the table changes nothing.
        db.removeFavoriteByChannelId("unknown");
        assertFalse(db.isChannelFav("7"));
        assertEquals(1, db.getAllFavorite().size());
        // Only channel 9 remains after both removals.
        assertEquals("9", db.getAllFavorite().get(0).getPkId());
    }
}
