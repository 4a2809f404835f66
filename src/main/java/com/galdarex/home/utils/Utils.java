/*
 * Static helpers with no state of their own. Request tokens and the payload are handed off to
 * DBHandler and Security, digests are hex-encoded through Security.bytesToHex, and the ad helpers
 * read the interstitial unit from the Session. Both signature-digest methods share one private
 * routine and differ only in how they report failure.
 */
package com.galdarex.home.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.galdarex.home.model.Recently_Watched_List;
import com.galdarex.home.model.Search_History_List;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.snackbar.Snackbar;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Helpers shared by the screens: request tokens and payload, digests, snackbars, the clear-history
 * dialog and the interstitial ads.
 */
public class Utils {

    /**
     * Passes the URL and version straight through. MainActivity calls it with the full request URL
     * and "-1".
     */
    public static String Generator(Context context, String addUrl, String version) {
        return DBHandler.coder(context, addUrl, version);
    }

    public static String Generator2(Context context, String addUrl, String version) {
        return DBHandler.coder2(context, addUrl, version);
    }

    public static String md5(String text) {
        // Hashes the UTF-8 bytes and returns the digest in hex. Any failure prints the stack trace
        // and returns "".
        try {
            return Security.bytesToHex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The RSA-encrypted key payload that every request sends under R.string.mainP.
     */
    public static String getPayload(Context context) {
        return Security.getSendingData(context);
    }

    /**
     * The digest, by the named algorithm, of the app's signing certificates, as hex; "" when it
     * can't be read.
     */
    public static String getKey(Context context, String algorithm) {
        // Any exception, including an unknown algorithm name or a missing package, results in "".
        try {
            return signatureDigest(context, algorithm);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Unlike getKey, a missing package is thrown to the caller; only an unknown digest name
     * returns "".
     */
    public static String validateAppSignature(Context context) throws PackageManager.NameNotFoundException {
        try {
            return signatureDigest(context, "SHA");
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    private static String signatureDigest(Context context, String algorithm)
            throws PackageManager.NameNotFoundException, NoSuchAlgorithmException {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        MessageDigest digest = MessageDigest.getInstance(algorithm);
        // Every signing certificate feeds a single digest, in the order the package manager lists
        // them. With none, the result is the digest of empty input.
        if (info.signatures != null) {
            for (Signature signature : info.signatures) {
                digest.update(signature.toByteArray());
            }
        }
        return Security.bytesToHex(digest.digest());
    }

    /**
     * Several callers pass a view that may be null (a fragment without its view): nothing is shown
     * then.
     */
    public static void showSnackBar(View view, String message) {
        if (view == null) {
            return;
        }
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Asks first; Yes empties the search history and the recently-watched list.
     */
    public static void showClearHistoryDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("Clear search and recently watched history?")
                .setPositiveButton("Yes", (dialog, which) -> {
                    // Both entries are overwritten with fresh objects and committed at once, so
                    // the next read returns those empty wrappers rather than null.
                    ComplexPreferences preferences = ComplexPreferences.getComplexPreferences(activity, "mypref", Context.MODE_PRIVATE);
                    preferences.putObject("SEARCH_HISTORY_LIST", new Search_History_List());
                    preferences.putObject("RECENTLY_WATCHED_LIST", new Recently_Watched_List());
                    preferences.commit();
                })
                .setNegativeButton("No", null)
                .show();
    }

    /**
     * The in-house ad: the dialog of Constants with the ad image and link that getOurAd fetched.
     */
    public static void ShowOurAd(Activity activity) {
        // Shows whatever image and link Constants currently holds; nothing is fetched here.
        Constants.showOurAdsDialog(activity, Constants.ourAdImageLink, Constants.ourAdDownloadLink);
    }

    /**
     * Loads an interstitial for the ad unit and shows it once it has loaded.
     */
    public static void ShowAdmobAd(Context context, String adUnitId) {
        final InterstitialAd interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(adUnitId);
        interstitial.loadAd(new AdRequest.Builder().build());
        // The show happens only from onAdLoaded, so a load that fails never shows anything. The
        // isLoaded check stops the show when the ad is not ready.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (interstitial.isLoaded()) {
                    interstitial.show();
                }
            }
        });
    }

    /**
     * The "a1dincube" choice: its network's interstitial, through the same ad unit.
     */
    public static void loadApplovinAd(Activity activity) {
        // Reads the interstitial unit from a new Session, as AdShowService does, and then follows
        // the same load-and-show path.
        ShowAdmobAd(activity, new Session(activity).getIntersitialAd());
    }
}
