// Stand-in for Casty (a cast-device library, not rebuilt here): the remote player keeps the media it was given.
package pl.droidsonroids.casty;

public class CastyPlayer {
    private MediaData loadedMedia;

    public void loadMediaAndPlay(MediaData mediaData) {
        // Only stored; nothing is sent to a device.
        loadedMedia = mediaData;
    }

    public MediaData getLoadedMedia() {
        return loadedMedia;
    }
}
