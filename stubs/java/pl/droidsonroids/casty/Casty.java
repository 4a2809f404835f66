// Stand-in for Casty (a cast-device library, not rebuilt here): no device is searched for; using
// the route menu item connects to the stand-in device, using it again disconnects.
package pl.droidsonroids.casty;

import android.app.Activity;
import android.view.Menu;

public class Casty {
    private final CastyPlayer player = new CastyPlayer();
    private OnConnectChangeListener onConnectChangeListener;
    private boolean connected;

    public interface OnConnectChangeListener {
        void onConnected();

        void onDisconnected();
    }

    private Casty() {
    }

    public static Casty create(Activity activity) {
        return new Casty();
    }

    public Casty withMiniController() {
        // Adds no mini controller here, unlike Casty.
        return this;
    }

    public void setOnConnectChangeListener(OnConnectChangeListener listener) {
        onConnectChangeListener = listener;
    }

    public void addMediaRouteMenuItem(Menu menu) {
        menu.add("Cast").setOnMenuItemClickListener(item -> {
            connected = !connected;
            if (onConnectChangeListener != null) {
                if (connected) {
                    onConnectChangeListener.onConnected();
                } else {
                    onConnectChangeListener.onDisconnected();
                }
            }
            return true;
        });
    }

    public CastyPlayer getPlayer() {
        return player;
    }
}
