/*
 * Robolectric tests for MXPlayerActivity, which hands a channel's stream to the external MX Player
 * app, and for the player-choice dialog on the related tab of ExoMediaPlayerHTTPActivity. A helper
 * registers the MX Player package with the shadow package manager; without that call the activity
 * opens the store listing and shows a toast. Most results are checked on the intent the activity
 * starts, whose data is the stream URL served by the test server. One source goes straight to MX
 * Player, several sources show a source dialog first, and the chosen radio button decides the URL.
 */
package com.galdarex.home;

import static com.galdarex.home.Screens.fragment;
import static com.galdarex.home.Screens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.RadioButton;

import com.galdarex.home.fragments.RelatedChannelsFragment;
import com.galdarex.home.model.Channels;
import com.galdarex.home.model.Recently_Watched_List;
import com.galdarex.home.ui.ExoMediaPlayerHTTPActivity;
import com.galdarex.home.ui.MXPlayerActivity;
import com.galdarex.home.utils.ComplexPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The MX Player hand-off (MXPlayerActivity) and the related tab's player dialog. */
@RunWith(RobolectricTestRunner.class)
public class MXPlayerTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = TestServer.get();
    }

    /**
     * Only the package name is registered, which is enough for a package lookup by name to find MX
     * Player.
     */
    private static void installMxPlayer() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.mxtech.videoplayer.ad";
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * The channel is built by PlayerTest.channel with category "1" and passed as the "channel"
     * extra.
     */
    private static MXPlayerActivity open(String id, String name) {
        Channels channel = PlayerTest.channel(id, name, "1");
        return Robolectric.buildActivity(MXPlayerActivity.class, new Intent().putExtra("channel", channel)).setup().get();
    }

    /**
     * getNextStartedActivity consumes the intent it returns, so the polling lambda keeps it in a
     * one-element array; a local variable cannot be assigned from inside a lambda.
     */
    private static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void oneSourceOpensMxPlayerWithTheStreamAndFinishes() throws Exception {
        installMxPlayer();
        MXPlayerActivity activity = open("102", "Euro News Live");
        // Channel 102 has one source: its source-1 URL goes to the MX Player package, the activity
        // finishes, and the channel becomes the last recently-watched entry.
        Intent mx = nextStarted(activity);
        assertEquals("com.mxtech.videoplayer.ad", mx.getPackage());
        assertEquals(server.baseUrl() + "stream/102/1.m3u8", mx.getDataString());
        assertTrue(activity.isFinishing());
        Recently_Watched_List recent = ComplexPreferences.getComplexPreferences(activity, "mypref", Context.MODE_PRIVATE)
                .getObject("RECENTLY_WATCHED_LIST", Recently_Watched_List.class);
        assertEquals("Euro News Live", recent.getChannels().get(recent.getChannels().size() - 1).getChannelName());

        // For channel 203 the handed-over stream is an rtmp URL on the loopback host instead of an
        // HTTP playlist.
        MXPlayerActivity rtmp = open("203", "Goal TV");
        assertTrue(nextStarted(rtmp).getDataString().startsWith("rtmp://127.0.0.1:"));
    }

    @Test
    public void severalSourcesShowTheSourceDialog() throws Exception {
        installMxPlayer();
        // Channel 202 has several sources, so a source dialog appears; source3 is hidden, which
        // means it has only two.
        MXPlayerActivity activity = open("202", "Sport Italia");
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.source3).getVisibility());
        ((RadioButton) dialog.findViewById(R.id.source2)).setChecked(true);
        dialog.findViewById(R.id.play).performClick();
        assertEquals(server.baseUrl() + "stream/202/2.m3u8", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutMxPlayerItToastsAndOpensTheStore() throws Exception {
        // installMxPlayer is not called here, so the activity opens the store listing and shows
        // the install toast instead.
        MXPlayerActivity activity = open("102", "Euro News Live");
        Intent store = nextStarted(activity);
        assertEquals("market://details?id=com.mxtech.videoplayer.ad", store.getDataString());
        assertEquals("Please Install MXPlayer to play streams.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void relatedPlayerDialogStartsThePlayerOrHandsToMxPlayer() throws Exception {
        installMxPlayer();
        // Starts on source 2; the related fragment's change-player button opens the player-choice
        // dialog.
        Channels channel = PlayerTest.channel("201", "Sport One", "2");
        ExoMediaPlayerHTTPActivity player = Robolectric.buildActivity(ExoMediaPlayerHTTPActivity.class,
                new Intent().putExtra("channel", channel).putExtra("source_number", "2")).setup().get();
        idleUntil(() -> fragment(player, RelatedChannelsFragment.class, -1) != null);
        View related = fragment(player, RelatedChannelsFragment.class, -1).getView();

        related.findViewById(R.id.changeplayer).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.player2)).setChecked(true);
        // player2 restarts ExoMediaPlayerHTTPActivity with the same source number.
        dialog.findViewById(R.id.play).performClick();
        Intent smart = shadowOf(player).getNextStartedActivity();
        assertEquals(ExoMediaPlayerHTTPActivity.class.getName(), smart.getComponent().getClassName());
        assertEquals("2", smart.getStringExtra("source_number"));

        related.findViewById(R.id.changeplayer).performClick();
        Dialog external = ShadowDialog.getLatestDialog();
        ((RadioButton) external.findViewById(R.id.player3)).setChecked(true);
        // player3 goes to an external package and sends the source-1 URL, even though playback
        // started on source 2.
        external.findViewById(R.id.play).performClick();
        Intent mx = nextStarted(player);
        assertNotNull(mx.getPackage());
        assertEquals(server.baseUrl() + "stream/201/1.m3u8", mx.getDataString());
    }
}
