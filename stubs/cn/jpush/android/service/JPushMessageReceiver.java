/*
 * Stand-in for the JPush Android client, which no package registry serves: the receiving side.
 * There is no push server; a delivery is a broadcast with action
 * cn.jpush.android.intent.RECEIVER_MESSAGE and the string extras "messageId", "title", "message"
 * and "extra" (the message's JSON extras). It reaches onMessage only while the client is connected.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_MESSAGE = "cn.jpush.android.intent.RECEIVER_MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_MESSAGE.equals(intent.getAction()) || !JPushInterface.getConnectionState(context)) return;
        CustomMessage m = new CustomMessage();
        m.messageId = intent.getStringExtra("messageId");
        m.title = intent.getStringExtra("title");
        m.message = intent.getStringExtra("message");
        m.extra = intent.getStringExtra("extra");
        onMessage(context, m);
    }

    public void onMessage(Context context, CustomMessage message) {}
}
