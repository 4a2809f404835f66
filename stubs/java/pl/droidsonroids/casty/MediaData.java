// Stand-in for Casty (a cast-device library, not rebuilt here): what is sent to the cast device.
package pl.droidsonroids.casty;

import java.util.ArrayList;
import java.util.List;

public class MediaData {
    public static final int STREAM_TYPE_BUFFERED = 1;

    public final String url;
    public final int streamType;
    public final String contentType;
    public final int mediaType;
    public final String title;
    public final List<String> photoUrls;

    private MediaData(Builder builder) {
        url = builder.url;
        streamType = builder.streamType;
        contentType = builder.contentType;
        mediaType = builder.mediaType;
        title = builder.title;
        photoUrls = new ArrayList<>(builder.photoUrls);
    }

    public static class Builder {
        private final String url;
        private int streamType;
        private String contentType;
        private int mediaType;
        private String title;
        private final List<String> photoUrls = new ArrayList<>();

        public Builder(String url) {
            this.url = url;
        }

        public Builder setStreamType(int streamType) {
            this.streamType = streamType;
            return this;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setMediaType(int mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder addPhotoUrl(String photoUrl) {
            photoUrls.add(photoUrl);
            return this;
        }

        public MediaData build() {
            return new MediaData(this);
        }
    }
}
