/*
 * The app's JPush receiver: names each custom message's kind, records it and posts it through
 * PushPrefs. A chat that is not posted because the main screen is in front vibrates instead.
 */
package top.pellavex.haokayouxuan;

import android.content.Context;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.service.JPushMessageReceiver;

public class PushReceiver extends JPushMessageReceiver {
    @Override
    public void onMessage(Context context, CustomMessage m) {
        String type = PushPrefs.type(m.extra);
        PushPrefs.noteReceived(context, type);
        if (!PushPrefs.show(context, type, m.title, m.message, m.messageId)
                && "chat".equals(type) && PushPrefs.mainForeground) {
            PushPrefs.vibrateForeground(context);
        }
    }
}
