/*
 * Read-only description of one match: the constructor sets every field and no setter exists, so an
 * instance never changes after creation. Times, the start date and the live flag are kept as the
 * strings given, with no parsing or checks.
 */
package com.galdarex.home.model;

import java.util.ArrayList;

public class Match {
    private String pkId;
    private String name;
    private String series;
    private String matchTypeId;
    private String matchTypeImg;
    private String startTime;
    private String endTime;
    private String isLive;
    private String startDate;
    /**
     * Channels available for this match; getChannel hands back this same list object, so a caller
     * that changes it changes the match.
     */
    private ArrayList<Channels> channel;




    /**
     * Every argument is stored as given, so nulls pass through and come back from the getters.
     */
    public Match(String pkId, String name, String series, String matchTypeId, String matchTypeImg, String startTime, String endTime, String isLive, String startDate, ArrayList<Channels> channel) {
        this.pkId = pkId;
        this.name = name;
        this.series = series;
        this.matchTypeId = matchTypeId;
        this.matchTypeImg = matchTypeImg;
        this.startTime = startTime;
        this.endTime = endTime;
        this.isLive = isLive;
        this.startDate = startDate;
        this.channel = channel;
    }

    public ArrayList<Channels> getChannel() {
        return channel;
    }

    public String getEndTime() {
        return endTime;
    }

    /**
     * Live state kept as a string, not a boolean, so callers compare text values.
     */
    public String getIsLive() {
        return isLive;
    }

    public String getMatchTypeId() {
        return matchTypeId;
    }

    public String getMatchTypeImg() {
        return matchTypeImg;
    }

    public String getName() {
        return name;
    }

    public String getPkId() {
        return pkId;
    }

    public String getSeries() {
        return series;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getStartTime() {
        return startTime;
    }
}
