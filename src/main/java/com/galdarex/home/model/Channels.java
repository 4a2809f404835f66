/*
 * The Parcel constructor reads the thirteen fields in exactly the order writeToParcel writes them,
 * and CREATOR is how the platform rebuilds an instance from that parcel. A new field must
 * therefore go in at the same place in both methods. Apart from the three setters, the object is
 * read-only after construction.
 */
package com.galdarex.home.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One channel as the server and the favourites table describe it. Parcelable, so it travels in
 * intents, and plain fields, so Gson stores it in the recently-watched list.
 */
public class Channels implements Parcelable {
    private String pkId;
    private String channelName;
    private String channelImg;
    private String httpStream;
    private String httpStream2;
    private String httpStream3;
    private String rtmpStream;
    private String rtmpStream2;
    private String rtmpStream3;
    private String catId;
    private String catName;
    private String countryName;
    private String linktoplay;

    /**
     * Sets ten of the thirteen fields. rtmpStream2, rtmpStream3 and linktoplay stay null until
     * their setters run.
     */
    public Channels(String pkId, String channelName, String channelImg, String httpStream, String httpStream2,
                    String httpStream3, String rtmpStream, String catId, String catName, String countryName) {
        this.pkId = pkId;
        this.channelName = channelName;
        this.channelImg = channelImg;
        this.httpStream = httpStream;
        this.httpStream2 = httpStream2;
        this.httpStream3 = httpStream3;
        this.rtmpStream = rtmpStream;
        this.catId = catId;
        this.catName = catName;
        this.countryName = countryName;
    }

    /**
     * The reads must follow writeToParcel's order exactly. One field out of place shifts every
     * later one; for example, catName's value would land in catId.
     */
    protected Channels(Parcel in) {
        pkId = in.readString();
        channelName = in.readString();
        channelImg = in.readString();
        httpStream = in.readString();
        httpStream2 = in.readString();
        httpStream3 = in.readString();
        rtmpStream = in.readString();
        rtmpStream2 = in.readString();
        rtmpStream3 = in.readString();
        catId = in.readString();
        catName = in.readString();
        countryName = in.readString();
        linktoplay = in.readString();
    }

    /**
     * Null fields are written as well, and readString returns them as null on the other side, so
     * unset streams survive the trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pkId);
        dest.writeString(channelName);
        dest.writeString(channelImg);
        dest.writeString(httpStream);
        dest.writeString(httpStream2);
        dest.writeString(httpStream3);
        dest.writeString(rtmpStream);
        dest.writeString(rtmpStream2);
        dest.writeString(rtmpStream3);
        dest.writeString(catId);
        dest.writeString(catName);
        dest.writeString(countryName);
        dest.writeString(linktoplay);
    }

    @Override
    public int describeContents() {
        // None of the fields holds a file descriptor, so no content flags are reported.
        return 0;
    }

    public static final Creator<Channels> CREATOR = new Creator<Channels>() {
        @Override
        public Channels createFromParcel(Parcel in) {
            return new Channels(in);
        }

        @Override
        public Channels[] newArray(int size) {
            return new Channels[size];
        }
    };

    public String getPkId() {
        return pkId;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getChannelImg() {
        return channelImg;
    }

    public String getHttpStream() {
        return httpStream;
    }

    public String getHttpStream2() {
        return httpStream2;
    }

    public String getHttpStream3() {
        return httpStream3;
    }

    public String getRtmpStream() {
        return rtmpStream;
    }

    public String getRtmpStream2() {
        return rtmpStream2;
    }

    /**
     * The three setters cover the only fields the constructor leaves unset. The parcel carries
     * their values like all the others.
     */
    public void setRtmpStream2(String rtmpStream2) {
        this.rtmpStream2 = rtmpStream2;
    }

    public String getRtmpStream3() {
        return rtmpStream3;
    }

    public void setRtmpStream3(String rtmpStream3) {
        this.rtmpStream3 = rtmpStream3;
    }

    public String getCatId() {
        return catId;
    }

    public String getCatName() {
        return catName;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getLinktoplay() {
        return linktoplay;
    }

    public void setLinktoplay(String linktoplay) {
        this.linktoplay = linktoplay;
    }
}
