/*
 * Gathers device queries, app version lookups, request signing, password hashing and small
 * conversions behind a lazily created singleton. The application context kept by init serves
 * isNetWorkActive, getIMEI, dpToPx and getFile; the other queries take their own Context. Signing
 * collects non-null values into a TreeMap so the keys come out sorted. sign then appends the app
 * key from YoFiSdkImp and hashes the text with md5, which getPassword also uses.
 */
package com.brinefen.sdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.brinefen.sdk.imp.middle.YoFiSdkImp;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Device, app and signing helpers. init(Context) must run before the members that take no
 * Context.
 */
public class CommonUtils {

    private static final String TAG = "YoFiSdk";
    private static CommonUtils sInstance;

    private Context mContext;

    private CommonUtils() {
    }

    /**
     * synchronized, so two threads cannot each create their own instance.
     */
    public static synchronized CommonUtils instance() {
        if (sInstance == null) {
            sInstance = new CommonUtils();
        }
        return sInstance;
    }

    /**
     * Keeps the application context for the members that take none.
     */
    public void init(Context context) {
        // The application context outlives any activity, so keeping it here does not hold a screen
        // in memory.
        mContext = context.getApplicationContext();
    }

    /**
     * True when the active network is connected.
     */
    public boolean isNetWorkActive() {
        // Without init, mContext is null and this throws NullPointerException. dpToPx and getFile
        // do the same, while getIMEI catches it and returns null.
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null, and so false.
        return info != null && info.isConnected();
    }

    /**
     * versionName of the app, "" when it has none or cannot be read.
     */
    public String getAppVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName != null ? info.versionName : "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * versionCode of the app as text, "" when it cannot be read.
     */
    public String getAppVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // From API 28 the long code is used, which carries versionCodeMajor in its upper 32
            // bits; older releases have only the int versionCode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return String.valueOf(info.getLongVersionCode());
            }
            return String.valueOf(info.versionCode);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * MAC address from the Wi-Fi connection info, or null.
     */
    @SuppressLint("HardwareIds")
    public String getMac(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            return info != null ? info.getMacAddress() : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Device IMEI, or null when READ_PHONE_STATE is not granted or the device has none.
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public String getIMEI() {
        try {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getDeviceId();
        } catch (Exception e) {
            Log.w(TAG, "no IMEI: " + e);
            return null;
        }
    }

    /**
     * Settings.Secure.ANDROID_ID, or null.
     */
    @SuppressLint("HardwareIds")
    public String getUniqueID(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Request signature: the entries sorted by key as "k=v" (null values left out), joined with
     * "&", then "&key=" and the app key; the lower-case MD5 hex of that text.
     */
    public String getSign(Map<String, String> params) {
        // TreeMap orders keys by String.compareTo, so upper-case letters sort before lower-case
        // ones: keys "b", "A", "a" come out as A, a, b.
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // A null value drops the whole pair, so it is never signed as "k=null"; an empty
            // string is kept as "k=".
            if (entry.getValue() != null) {
                sorted.put(entry.getKey(), entry.getValue());
            }
        }
        return sign(sorted);
    }

    /**
     * Same signature over the fields of a JSONObject.
     */
    public String getSign(JSONObject json) {
        TreeMap<String, String> sorted = new TreeMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // JSONObject.NULL is skipped like a missing value. Other values go through
            // String.valueOf, so an int 5 becomes "5" and a nested object becomes its JSON text.
            Object value = json.opt(key);
            if (value != null && value != JSONObject.NULL) {
                sorted.put(key, String.valueOf(value));
            }
        }
        return sign(sorted);
    }

    private String sign(TreeMap<String, String> sorted) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            // Every pair ends with '&', so the app key always follows one. Example: {a=1, b=2}
            // gives "a=1&b=2&key=" plus the app key, and an empty map gives just "key=" plus the
            // app key. Values are not URL-encoded.
            sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        // The app key is read at call time, so YoFiSdkImp.instance() must be non-null here.
        sb.append("key=").append(YoFiSdkImp.instance().getAppKey());
        return md5(sb.toString());
    }

    /**
     * The form in which a password is sent: the MD5 hex of it. "" stays "" (no password).
     */
    public String getPassword(String password) {
        if (password == null || password.isEmpty()) {
            return "";
        }
        // Returns 32 lower-case hex characters, the form md5 gives everywhere.
        return md5(password);
    }

    /**
     * Passwords may hold only letters and digits (length is checked by the callers).
     */
    public boolean isValidPassword(String password) {
        // The + needs at least one character, so "" and null are both invalid; letters outside
        // A-Z, such as accented ones, are rejected too.
        return password != null && password.matches("^[A-Za-z0-9]+$");
    }

    /**
     * Today's local midnight in epoch seconds.
     */
    public long getCurrentDay() {
        // Uses the device's local time zone. Example: a call at 15:30 gives that day's
        // 00:00:00.000 local, and the division by 1000 is exact because the milliseconds were
        // zeroed.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() / 1000;
    }

    public int dpToPx(int dp) {
        float density = mContext.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 16 dp at density 2.75 gives 44, and 1 dp at 1.5 gives 2.
        return Math.round(dp * density);
    }

    /**
     * Writes the bitmap as JPEG to a new file in the cache directory; null if that fails.
     */
    public File getFile(Bitmap bitmap) {
        try {
            // createTempFile puts a unique part between the prefix and the suffix, so calls never
            // overwrite each other's files.
            File file = File.createTempFile("upload_", ".jpg", mContext.getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                // JPEG quality is 80 of 100. The stream is closed by try-with-resources before the
                // file is returned.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            return file;
        } catch (IOException e) {
            Log.e(TAG, "getFile failed: " + e);
            return null;
        }
    }

    private static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // b & 0xff turns negative bytes into 0 to 255, and %02x pads to two digits. The
                // result is always 32 lower-case hex characters; byte 0x0A gives "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this path is not expected; if it happens it
            // surfaces as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}
