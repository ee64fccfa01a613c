/*
 * Stand-in for the JPush Android client, which no package registry serves. There is no push
 * server: the client's state is kept on the device, as the real client keeps it. Authorisation,
 * stop and keep-alive live in a private SharedPreferences file and survive a restart; init lasts
 * for the process. The client is connected while it is initialised, authorised and not stopped.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import cn.jpush.android.data.JPushCollectControl;

public final class JPushInterface {
    private static volatile boolean debug;
    private static volatile boolean initialised;

    private JPushInterface() {}

    /** The stand-in's state file; JCollectionAuth writes its flag here too. */
    public static SharedPreferences state(Context c) {
        return c.getApplicationContext().getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE);
    }

    private static void log(String what) {
        if (debug) Log.d("JPushStandIn", what);
    }

    public static void setDebugMode(boolean on) {
        debug = on;
    }

    public static void setCollectControl(Context c, JPushCollectControl collect) {
        log("collect control set; imei=" + collect.imei);
    }

    public static void setKeepLongConnInBackground(Context c, boolean keep) {
        state(c).edit().putBoolean("keep", keep).apply();
    }

    public static boolean getKeepLongConnInBackground(Context c) {
        return state(c).getBoolean("keep", false);
    }

    /** Takes effect only while collection is authorised. */
    public static void init(Context c) {
        if (!state(c).getBoolean("auth", false)) {
            log("init refused: collection not authorised");
            return;
        }
        initialised = true;
        log("initialised");
    }

    public static void setNotificationCallBackEnable(Context c, boolean on) {
        log("notification callbacks " + (on ? "on" : "off") + "; the stand-in posts none itself");
    }

    public static void stopPush(Context c) {
        state(c).edit().putBoolean("stopped", true).apply();
    }

    public static void resumePush(Context c) {
        state(c).edit().putBoolean("stopped", false).apply();
    }

    public static boolean getConnectionState(Context c) {
        SharedPreferences s = state(c);
        return initialised && s.getBoolean("auth", false) && !s.getBoolean("stopped", false);
    }
}
