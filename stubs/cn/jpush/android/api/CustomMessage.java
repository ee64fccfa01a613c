/*
 * Stand-in for the JPush Android client, which no package registry serves: a custom (in-app)
 * message as JPushMessageReceiver hands it to the app.
 */
package cn.jpush.android.api;

public class CustomMessage {
    public String messageId;
    public String title;
    public String message;
    public String extra;
}
