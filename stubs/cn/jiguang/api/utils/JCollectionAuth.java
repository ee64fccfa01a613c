/*
 * Stand-in for the JPush Android client, which no package registry serves: the collection
 * authorisation, kept in the stand-in's state file so that JPushInterface can read it.
 */
package cn.jiguang.api.utils;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

public final class JCollectionAuth {
    private JCollectionAuth() {}

    public static void setAuth(Context c, boolean auth) {
        JPushInterface.state(c).edit().putBoolean("auth", auth).apply();
    }
}
