/*
 * Wraps the app's default SharedPreferences in typed getters and setters, one pair per key, so
 * settings survive restarts. Each getter supplies its own default when its key is absent. Each
 * setter opens a fresh editor and commits with apply(), which updates memory at once and writes to
 * disk in the background. The class keeps no values itself: Session objects built from any Context
 * of the app read and write the same store, so a change made through one is seen by the others.
 */
package com.galdarex.home.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galdarex.home.R;
import com.galdarex.home.ui.MainActivity;

public class Session {
    /**
     * The app's default shared store, so every Session instance points at the same data.
     */
    private SharedPreferences sp;
    /**
     * Holds only the latest editor; each setter replaces it before use, so no pending edit carries
     * over from one call to the next.
     */
    private SharedPreferences.Editor spEditor;

    public Session(Context context) {
        sp = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public int getFAVVal() {
        // Zero when nothing has been stored.
        return sp.getInt("favval", 0);
    }

    public void setFAVVal(int ityp) {
        spEditor = sp.edit();
        spEditor.putInt("favval", ityp);
        spEditor.apply();
    }

    public String getCRCVal() {
        // Returns the empty string until setCRCVal has stored something under the key "value".
        return sp.getString("value", "");
    }

    // Stores the value only when the flags are in the expected state, otherwise fails with the e1 message.
    public void setCRCVal(String bOvr, boolean onMainVar, boolean onChatVar, boolean onXmLsVar,MainActivity Context) {
        // The flags must read onMainVar true, onChatVar false and onXmLsVar true; e.g. (true,
        // false, true) stores the string, while (true, true, true) or (false, false, true) throws
        // with the e1 string resource taken from the given activity.
        if (!onMainVar || onChatVar || !onXmLsVar){
            // An unchecked exception, so callers are not forced to catch it; nothing is written
            // when it is thrown.
            throw new RuntimeException(Context.getString(R.string.e1));
        }else {
            spEditor = sp.edit();
            spEditor.putString("value", bOvr);
            spEditor.apply();
        }
    }

    public boolean getisLanguagechanged() {
        // False until a change has been recorded.
        return sp.getBoolean("isLanguagechanged", false);
    }

    public void setisLanguagechanged(boolean isvalue) {
        spEditor = sp.edit();
        spEditor.putBoolean("isLanguagechanged", isvalue);
        spEditor.apply();
    }

    public String getsaved_country() {
        // Defaults to "all" until a country has been saved.
        return sp.getString("saved_country", "all");
    }

    public void setsaved_country(String savedCountry) {
        spEditor = sp.edit();
        spEditor.putString("saved_country", savedCountry);
        spEditor.apply();
    }

    public void setAppVersion(int colVersion) {
        spEditor = sp.edit();
        spEditor.putInt("app_version", colVersion);
        spEditor.apply();
    }

    public int getAppVersion() {
        // Returns -1 when no version has been stored.
        return sp.getInt("app_version", -1);
    }

    public void setGCMRegId(String GCMReg_Id) {
        spEditor = sp.edit();
        spEditor.putString("gcm_reg_id", GCMReg_Id);
        spEditor.apply();
    }

    public String getGCMRegId() {
        return sp.getString("gcm_reg_id", "");
    }


    public void setTimerAdInterval(String interval) {
        spEditor = sp.edit();
        spEditor.putString("timer_ad_interval", interval);
        spEditor.apply();
    }

    public String getTimerAdInterval() {
        // The interval is kept as text, with "5" returned until one is saved, so callers must
        // parse it to a number themselves.
        return sp.getString("timer_ad_interval", "5");
    }

    public boolean getTimerAdEnable() {
        // Unlike the per-screen ad flags further down, this one defaults to true.
        return sp.getBoolean("timer_ad", true);
    }

    public void setTimerAdEnable(boolean isEnable) {
        spEditor = sp.edit();
        spEditor.putBoolean("timer_ad", isEnable);
        spEditor.apply();
    }

    public String getSelectedTimerAd() {
        // Falls back to "admob" when no choice is stored; each per-screen ad choice below has the
        // same default.
        return sp.getString("timer_ad_selected-ad", "admob");
    }

    public void setSelectedTimerAd(String selectedAd) {
        spEditor = sp.edit();
        spEditor.putString("timer_ad_selected-ad", selectedAd);
        spEditor.apply();
    }

    public boolean getIsTimerAdPending() {
        // False until a pending timer ad has been recorded.
        return sp.getBoolean("is_timer_ad_pending", false);
    }

    public void setIsTimerAdPending(boolean isPending) {
        spEditor = sp.edit();
        spEditor.putBoolean("is_timer_ad_pending", isPending);
        spEditor.apply();
    }

    public boolean getIsUserOnPlayerActivity() {
        return sp.getBoolean("user_on_player_activity", false);
    }

    public void setIsUserOnPlayerActivity(boolean isOnPlayer) {
        spEditor = sp.edit();
        spEditor.putBoolean("user_on_player_activity", isOnPlayer);
        spEditor.apply();
    }

    public boolean getTimerAdServiceStatus() {
        // Defaults to true, so an install with nothing stored reads the service as started until
        // setTimerAdServiceStatus(false) is called.
        return sp.getBoolean("timer_ad_service_started", true);
    }

    public void setTimerAdServiceStatus(boolean isRunning) {
        spEditor = sp.edit();
        spEditor.putBoolean("timer_ad_service_started", isRunning);
        spEditor.apply();
    }


    public String getSelectedPlayerScreenAd() {
        // Each screen's choice uses its own key of the form SES_..._SCREEN_AD_Selected_AD; a new
        // screen needs a distinct key or it would overwrite another screen's choice.
        return sp.getString("SES_PLAYER_SCREEN_AD_Selected_AD", "admob");
    }

    public void setSelectedPlayerScreenAd(String selectedAd) {
        spEditor = sp.edit();
        spEditor.putString("SES_PLAYER_SCREEN_AD_Selected_AD", selectedAd);
        spEditor.apply();
    }

    public String getSelectedSearchScreenAd() {
        return sp.getString("SES_SEARCH_SCREEN_AD_Selected_AD", "admob");
    }

    public void setSelectedSearchScreenAd(String selectedAd) {
        spEditor = sp.edit();
        spEditor.putString("SES_SEARCH_SCREEN_AD_Selected_AD", selectedAd);
        spEditor.apply();
    }

    public String getSelectedFavScreenAd() {
        return sp.getString("SES_FAV_SCREEN_AD_Selected_AD", "admob");
    }

    public void setSelectedFavScreenAd(String selectedAd) {
        spEditor = sp.edit();
        spEditor.putString("SES_FAV_SCREEN_AD_Selected_AD", selectedAd);
        spEditor.apply();
    }

    public String getSelectedMainScreenAd() {
        return sp.getString("SES_MAIN_SCREEN_AD_Selected_AD", "admob");
    }

    public void setSelectedMainScreenAd(String selectedAd) {
        spEditor = sp.edit();
        spEditor.putString("SES_MAIN_SCREEN_AD_Selected_AD", selectedAd);
        spEditor.apply();
    }

    public String getSelectedLiveMatchScreenAd() {
        return sp.getString("SES_LIVE_MATCH_SCREEN_AD_Selected_AD", "admob");
    }

    public void setSelectedLiveMatchScreenAd(String selectedAd) {
        spEditor = sp.edit();
        spEditor.putString("SES_LIVE_MATCH_SCREEN_AD_Selected_AD", selectedAd);
        spEditor.apply();
    }

    public boolean getPlayerScreenAdEnable() {
        // Each screen's ad flag from here on defaults to false, so ads on that screen stay off
        // until its setter turns them on.
        return sp.getBoolean("player_screen", false);
    }

    public void setPlayerScreenAdEnable(boolean isPlayerScreenAdEnable) {
        spEditor = sp.edit();
        spEditor.putBoolean("player_screen", isPlayerScreenAdEnable);
        spEditor.apply();
    }

    public boolean getSearchScreenAdEnable() {
        return sp.getBoolean("search_screen", false);
    }

    public void setSearchScreenAdEnable(boolean isSearchScreenAdEnable) {
        spEditor = sp.edit();
        spEditor.putBoolean("search_screen", isSearchScreenAdEnable);
        spEditor.apply();
    }

    public boolean getCatScreenAdEnable() {
        return sp.getBoolean("cat_screen", false);
    }

    public void setCatScreenAdEnable(boolean isCatScreenAdEnable) {
        spEditor = sp.edit();
        spEditor.putBoolean("cat_screen", isCatScreenAdEnable);
        spEditor.apply();
    }

    public boolean getEpgScreenAdEnable() {
        return sp.getBoolean("epg_screen", false);
    }

    public void setEpgScreenAdEnable(boolean isEpgScreenAdEnable) {
        spEditor = sp.edit();
        spEditor.putBoolean("epg_screen", isEpgScreenAdEnable);
        spEditor.apply();
    }

    public boolean getFavScreenAdEnable() {
        return sp.getBoolean("fav_screen", false);
    }

    public void setFavScreenAdEnable(boolean isFavScreenAdEnable) {
        spEditor = sp.edit();
        spEditor.putBoolean("fav_screen", isFavScreenAdEnable);
        spEditor.apply();
    }

    public boolean getScheduleScreenAdEnable() {
        return sp.getBoolean("schedule_screen", false);
    }

    public void setScheduleScreenAdEnable(boolean isScheduleScreenAdEnable) {
        spEditor = sp.edit();
        spEditor.putBoolean("schedule_screen", isScheduleScreenAdEnable);
        spEditor.apply();
    }

    //Main Screen Ads
    public boolean getMainScreenAdEnable() {
        return sp.getBoolean("main_screen", false);
    }

    public void setMainScreenAdEnable(boolean isMainScreenAdEnable) {
        spEditor = sp.edit();
        spEditor.putBoolean("main_screen", isMainScreenAdEnable);
        spEditor.apply();
    }

    //Webview Screen Ads
    public void setWebViewAdLink(String webViewAdRediretLink) {
        spEditor = sp.edit();
        spEditor.putString("SES_WEBVIEW_AD_REDIRECT_LINK", webViewAdRediretLink);
        spEditor.apply();
    }

    public String getWebViewAdLink() {
        // Empty string when no redirect link has been stored.
        return sp.getString("SES_WEBVIEW_AD_REDIRECT_LINK", "");
    }

    public void setWebViewAdEnable(boolean isEnable) {
        spEditor = sp.edit();
        spEditor.putBoolean("SES_WEBVIEW_AD", isEnable);
        spEditor.apply();
    }

    public boolean getWebViewAdEnable() {
        // Off by default, like the per-screen flags.
        return sp.getBoolean("SES_WEBVIEW_AD", false);
    }

    // Get Banner Ad

    public String getBannerAd() {
        // Banner and interstitial values are kept as plain strings with an empty default; this
        // class does not read or check their content.
        return sp.getString("banner_ad", "");
    }

    public void setBannerAd(String data) {
        spEditor = sp.edit();
        spEditor.putString("banner_ad", data);
        spEditor.apply();
    }


    public String getIntersitialAd() {
        // The key "inter_ad" is what holds saved data; changing it would leave values already
        // stored under it unread.
        return sp.getString("inter_ad", "");
    }

    public void setIntersitialAd(String data) {
        spEditor = sp.edit();
        spEditor.putString("inter_ad", data);
        spEditor.apply();
    }


    public boolean getissmallplayerneeded() {
        // Small-player mode is off until set.
        return sp.getBoolean("issmallplayer", false);
    }

    public void setissmallplayerneeded(boolean isvalue) {
        spEditor = sp.edit();
        spEditor.putBoolean("issmallplayer", isvalue);
        spEditor.apply();
    }

    public String getChatRoomLink() {
        // The chat link, announcement text and both channel fields all default to the empty string
        // when unset.
        return sp.getString("chat_room", "");
    }

    public void setChatRoomLink(String data) {
        spEditor = sp.edit();
        spEditor.putString("chat_room", data);
        spEditor.apply();
    }


    public void setAnnouncementMsg(String data) {
        spEditor = sp.edit();
        spEditor.putString("announc_msg", data);
        spEditor.apply();
    }

    public String getAnnouncementMsg() {
        return sp.getString("announc_msg", "");
    }


    public String getchannelPKID() {
        // Keys must stay exactly as written, including SES_CHANNNEL_PKID and SES_CHANNNEL_LINK, or
        // values saved under them would no longer be found.
        return sp.getString("SES_CHANNNEL_PKID", "");
    }

    public void setchannelPKID(String key) {
        spEditor = sp.edit();
        spEditor.putString("SES_CHANNNEL_PKID", key);
        spEditor.apply();
    }

    public String getchannellink() {
        return sp.getString("SES_CHANNNEL_LINK", "");
    }

    public void setchannellink(String key) {
        spEditor = sp.edit();
        spEditor.putString("SES_CHANNNEL_LINK", key);
        spEditor.apply();
    }


    public int getchannelplaycount() {
        // Starts at 0; the class only stores the count, so incrementing and resetting are up to
        // callers.
        return sp.getInt("channelplaycount", 0);
    }

    public void setchannelplaycount(int value) {
        spEditor = sp.edit();
        spEditor.putInt("channelplaycount", value);
        spEditor.apply();
    }

    public int getplayerad_frequency() {
        // Frequency and position both read 0 when nothing has been stored.
        return sp.getInt("playerad_frequency", 0);
    }

    public void setplayerad_frequency(int value) {
        spEditor = sp.edit();
        spEditor.putInt("playerad_frequency", value);
        spEditor.apply();
    }

    public int getplayerad_position() {
        // The getter and setter must use the same literal "playerad_postion", or reads would
        // always return the 0 default.
        return sp.getInt("playerad_postion", 0);
    }

    public void setplayerad_position(int value) {
        spEditor = sp.edit();
        spEditor.putInt("playerad_postion", value);
        spEditor.apply();
    }


    public boolean getChromeCastOption() {
        // The cast option is off by default.
        return sp.getBoolean("chromcast_option", false);
    }

    public void setChromeCastOption(boolean isvalue) {
        spEditor = sp.edit();
        spEditor.putBoolean("chromcast_option", isvalue);
        spEditor.apply();
    }


    public boolean getOguryAdEnable() {
        // Off by default; the getter and setter differ in capitalisation but share the key
        // "oguryad".
        return sp.getBoolean("oguryad", false);
    }

    public void setOguryadEnable(boolean isvalue) {
        spEditor = sp.edit();
        spEditor.putBoolean("oguryad", isvalue);
        spEditor.apply();
    }


}
