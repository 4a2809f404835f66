package com.galdarex.home;

import java.nio.file.Paths;

import standin.StandInServer;

/**
 * Starts the stand-in backend once for the test JVM and points the app's base URL at it. It also
 * names the VM as a device does: Retrofit delivers callbacks on the main looper only on "Dalvik",
 * and on a plain JVM would call the screens from OkHttp's threads.
 */
final class TestServer {
    private static StandInServer server;

    private TestServer() {
    }

    static synchronized StandInServer get() throws Exception {
        System.setProperty("java.vm.name", "Dalvik");
        // channel images come from the fixed image host in the adapters: no test fetches them
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().denyNetworkDownloads(true);
        if (server == null) {
            // Port 0 lets the system pick a free port; baseUrl() reports the one chosen.
            server = StandInServer.start(0, Paths.get("stubs/server/data.json"));
        }
        System.setProperty("tvapi.base.url", server.baseUrl());
        return server;
    }
}
