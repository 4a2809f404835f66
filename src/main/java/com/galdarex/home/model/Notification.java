/*
 * Immutable notification title and message, both fixed by the constructor.
 */
package com.galdarex.home.model;

public class Notification {
    private String notifTitle;
    private String notifMsg;

    public Notification(String notifTitle, String notifMsg) {
        this.notifTitle = notifTitle;
        this.notifMsg = notifMsg;
    }

    public String getNotifMsg() {
        return notifMsg;
    }

    public String getNotifTitle() {
        return notifTitle;
    }

}
