/*
 * Handles encryption with keys held in a native library. getRecivieData RSA-decrypts Base64 text
 * with a private key, and getSendingData RSA-encrypts a JSON object of two stored values with a
 * public key. Both key blobs come Base64-encoded from native methods, which work only after the
 * static block loads the library. The remaining helpers convert between hex text and bytes, pad or
 * trim data, and run a block cipher through the shared cipher, keyspec and ivspec fields; encrypt
 * and decrypt need those fields set first.
 */
package com.galdarex.home.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Base64;

import com.galdarex.home.R;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class Security {
    private static Cipher cipher;
    private static SecretKeySpec keyspec;
    private static IvParameterSpec ivspec;

    static {
        // Runs when the class is first used; the native methods below throw UnsatisfiedLinkError
        // if this library did not load.
        System.loadLibrary("compression");
    }

    public native static String getMyBigString();
    public native static String getMySmallString();
    /**
     * Every failure, whether in Base64, the key spec, the cipher or the padding, is caught and
     * turns into "", so callers cannot tell a failure apart from an empty plaintext.
     */
    public static String getRecivieData(String encyrptData){
        try {
            byte[] privateKey = Base64.decode(getMyBigString(), Base64.DEFAULT);
            PKCS8EncodedKeySpec pkcs8EncodedKeySpec5 = new PKCS8EncodedKeySpec(privateKey);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PrivateKey privKey = keyFactory.generatePrivate(pkcs8EncodedKeySpec5);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
            cipher.init(Cipher.DECRYPT_MODE, privKey);
            byte[] decryptedBytes = cipher.doFinal(Base64.decode(encyrptData, Base64.DEFAULT));
            return new String(decryptedBytes, "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * The plaintext is JSON whose names and values come from string resources and Utils.getKey.
     * With RSA PKCS#1 v1.5 padding, one block holds at most the key size minus 11 bytes (245 bytes
     * for a 2048-bit key); longer JSON fails in doFinal, and the method then returns "".
     */
    public static String getSendingData(Context mContext){
        try {
            JSONObject params = new JSONObject();
            params.put(mContext.getString(R.string.p1), Utils.getKey(mContext, mContext.getString(R.string.k1)));
            params.put(mContext.getString(R.string.p2), Utils.getKey(mContext, mContext.getString(R.string.k2)));
            final String encyrptedMessage = params.toString();
            String encodedStr = "";
            try {
                byte[] publicKey = Base64.decode(getMySmallString(), Base64.DEFAULT);
                X509EncodedKeySpec pkcs8EncodedKeySpec5 = new X509EncodedKeySpec(publicKey);
                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                PublicKey publicKeyNew = keyFactory.generatePublic(pkcs8EncodedKeySpec5);
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
                cipher.init(Cipher.ENCRYPT_MODE, publicKeyNew);
                byte[] encodedBytes = cipher.doFinal(encyrptedMessage.getBytes());
                // Base64.DEFAULT breaks lines in the output and ends it with a newline, so the
                // receiver has to accept that form.
                encodedStr =  Base64.encodeToString(encodedBytes,Base64.DEFAULT);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return  encodedStr;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reads two hex digits per byte and drops an odd trailing digit: "abc" gives one byte, 0xab.
     * Null or a single character gives null, and a non-hex pair throws NumberFormatException.
     */
    public static byte[] hexToBytes(String str) {
        if (str == null) {
            return null;
        } else if (str.length() < 2) {
            return null;
        } else {
            int len = str.length() / 2;
            byte[] buffer = new byte[len];
            for (int i = 0; i < len; i++) {
                buffer[i] = (byte) Integer.parseInt(str.substring(i * 2, i * 2 + 2), 16);
            }
            return buffer;

        }
    }

    /**
     * Each byte becomes exactly two lowercase hex digits, with a leading zero added below 16:
     * {0x0A, 0xFF} becomes "0aff".
     */
    public static String bytesToHex(byte[] data) {
        if (data == null) {
            return null;
        } else {
            int len = data.length;
            String str = "";
            for (int i = 0; i < len; i++) {
                if ((data[i] & 0xFF) < 16)
                    str = str + "0"
                            + Integer.toHexString(data[i] & 0xFF);
                else
                    str = str + Integer.toHexString(data[i] & 0xFF);
            }
            return str;
        }
    }

    /**
     * Always appends 1 to 16 spaces so the length becomes a multiple of 16. A 5-char string gains
     * 11; a 16-char string gains a full 16, becoming 32.
     */
    private static String padString(String source) {
        char paddingChar = ' ';
        int size = 16;
        int x = source.length() % size;
        int padLength = size - x;
        for (int i = 0; i < padLength; i++) {
            source += paddingChar;
        }
        return source;
    }

    public static int checkmode() {
        return 0;
    }

    /**
     * Returns 1 when the app was built with the debuggable flag set and 0 otherwise.
     */
    public static int checkDebuggable(Context ctx) {
        return ((ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) ? 1 : 0;
    }

    /**
     * Shrinks the array to drop trailing zero bytes: {1, 2, 0, 0} becomes {1, 2}.
     */
    public static byte[] removeTrailingNulls(byte[] decData) {
        int size;
        for (size = decData.length; decData[size - 1] == 0; size--) {
        }
        byte[] res = new byte[size];
        System.arraycopy(decData, 0, res, 0, size);
        return res;
    }

    /**
     * Pads with padString before doFinal, so the plaintext length is always a multiple of 16;
     * decrypt gives the padding spaces back, not the original length.
     */
    public static byte[] encrypt(String message) throws Exception {
        if (message == null || message.length() == 0)
            throw new Exception("Empty string");
        try {
            cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);
            byte[] encrypted = cipher.doFinal(padString(message).getBytes());
            return encrypted;
        } catch (Exception e) {
            throw new Exception("[error] " + e.getMessage());
        }
    }

    /**
     * Expects hex text, which is turned to bytes with hexToBytes, and uses the same shared key and
     * IV as encrypt. Any cipher error is rethrown as a plain Exception carrying the original
     * message.
     */
    public static byte[] decrypt(String code) throws Exception {
        if (code == null || code.length() == 0)
            throw new Exception("Empty string");
        byte[] decrypted;
        try {
            cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);
            decrypted = cipher.doFinal(hexToBytes(code));
            return decrypted;
        } catch (Exception e) {
            throw new Exception("error" + e.getMessage());
        }
    }
    /**
     * An odd final hex digit is ignored because the loop stops before i reaches length - 1.
     */
    public static String convertHexToString(String hex){

        StringBuilder sb = new StringBuilder();
        StringBuilder temp = new StringBuilder();

        //49204c6f7665204a617661 split into two characters 49, 20, 4c...
        for( int i=0; i<hex.length()-1; i+=2 ){
            //grab the hex in pairs
            String output = hex.substring(i, (i + 2));
            //convert hex to decimal
            int decimal = Integer.parseInt(output, 16);
            //convert the decimal to character
            sb.append((char)decimal);
            temp.append(decimal);
        }
        return sb.toString();
    }
}
