/*
 * Tests the data layer that every screen relies on, without any UI. ApiManager posts to the
 * StandInServer that TestServer supplies. The answer must carry the data file's channels, and the
 * server records each request's "case". An unknown case gives success 0, and an unreachable server
 * gives a null result. Link answers are decrypted with InfoFragment.Crypt, and Security's encrypt
 * and read pair must round-trip the payload.
 */
package com.galdarex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.galdarex.home.fragments.InfoFragment;
import com.galdarex.home.utils.ApiClient.ApiManager;
import com.galdarex.home.utils.Security;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

/** The data path under every screen: ApiManager against the stand-in, and the native crypto. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // Kept so that tests can read the requests the server has recorded and its base URL.
        server = TestServer.get();
    }

    /**
     * Turns the asynchronous callback into a return value. It idles the main looper every 10 ms
     * for up to 10 s until the listener has run. AtomicReference holds the values, since the
     * callback may arrive on another thread. The return is null when the request failed.
     */
    private JSONObject post(String action, HashMap<String, String> params) throws Exception {
        AtomicReference<JSONObject> result = new AtomicReference<>();
        AtomicReference<Boolean> done = new AtomicReference<>(false);
        ApiManager.get().post(action, "token", params, (success, response) -> {
            result.set(response);
            done.set(true);
        });
        long end = System.currentTimeMillis() + 10000;
        while (!done.get() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // If no answer arrives within the 10 s, the test fails with "answered" rather than going
        // on with a null result.
        assertTrue("answered", done.get());
        return result.get();
    }

    @Test
    public void apiManagerDeliversTheChannelsOfTheDataFile() throws Exception {
        JSONObject answer = post("get_all_channels", new HashMap<>());
        assertEquals(1, answer.getInt("success"));
        JSONArray channels = answer.getJSONObject("msg").getJSONArray("channels");
        assertEquals(10, channels.length());
        assertEquals("World News 24", channels.getJSONObject(0).getString("channel_name"));
        assertEquals("News", channels.getJSONObject(0).getString("cat_name"));
        // The server stores each request's parameters, and the action travels as the "case" field
        // of the most recent one.
        assertEquals("get_all_channels", server.requests().get(server.requests().size() - 1).get("case"));
    }

    @Test
    public void unknownCaseAnswersFailureAndAFailedRequestGivesNull() throws Exception {
        // An unknown action still gets a reply with success 0. A request that cannot reach the
        // server gets a null result instead, as the listener contract says.
        assertEquals(0, post("no_such_case", new HashMap<>()).getInt("success"));
        String base = System.getProperty("tvapi.base.url");
        // Points ApiManager at port 1, where nothing answers; the finally block puts the property
        // back so later tests reach the server again.
        System.setProperty("tvapi.base.url", "http://127.0.0.1:1/tv/");
        try {
            assertNull(post("get_all_channels", new HashMap<>()));
        } finally {
            System.setProperty("tvapi.base.url", base);
        }
    }

    @Test
    public void linkAnswerDecryptsThroughTheNativeCryptToTheStreamUrl() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("channel_id", "101");
        // The action name is built from InfoFragment.TokenURL in hex and turned into text; the
        // assertion pins the name it must yield.
        String action = Security.convertHexToString(InfoFragment.TokenURL("x"));
        assertEquals("update_channel_links", action);
        JSONObject channel = post(action, params).getJSONObject("msg").getJSONArray("channel").getJSONObject(0);
        // The decrypted http_stream must be the server's own base URL plus "stream/101/1.m3u8" for
        // channel 101.
        assertEquals(server.baseUrl() + "stream/101/1.m3u8", decrypt(channel.getString("http_stream")));
        assertEquals("dummytext", decrypt(channel.getString("http_stream3")));
    }

    private static String decrypt(String field) {
        // Fields arrive as Base64 text; the decoded bytes go through the native Crypt with the key
        // bytes and the other arguments exactly as written here, and the output is read as UTF-8.
        byte[] plain = InfoFragment.Crypt(Base64.decode(field, Base64.DEFAULT), "YOUR_KEY_HERE".getBytes(), 0, "nothing", "nothing", 0);
        return new String(plain, StandardCharsets.UTF_8);
    }

    @Test
    public void cryptUndoesTheLibrarySchemeWithItsOwnKey() {
        // Round trip: StandInServer.crypt produces the library's format, and Crypt with the same
        // key must return the original URL.
        byte[] encrypted = StandInServer.crypt("http://127.0.0.1/live.m3u8".getBytes(StandardCharsets.UTF_8));
        assertEquals("http://127.0.0.1/live.m3u8",
                new String(InfoFragment.Crypt(encrypted, "YOUR_KEY_HERE".getBytes(), 0, "nothing", "nothing", 0), StandardCharsets.UTF_8));
    }

    @Test
    public void payloadEncryptedWithThePublicHalfIsReadWithThePrivateHalf() throws Exception {
        // getSendingData builds the payload from the application; reading it back with
        // getRecivieData must give JSON that has both sha1 and md5 fields.
        String payload = Security.getSendingData(RuntimeEnvironment.getApplication());
        JSONObject sent = new JSONObject(Security.getRecivieData(payload));
        assertTrue(sent.has("sha1"));
        assertTrue(sent.has("md5"));
    }
}
