/*
 * Stand-in for the JPush Android client, which no package registry serves: which device
 * identifiers the client may collect. The stand-in collects none; it only holds the choice.
 */
package cn.jpush.android.data;

public final class JPushCollectControl {
    public boolean imei = true, imsi = true, mac = true, ssid = true, bssid = true, cell = true, wifi = true;

    public static final class Builder {
        private final JPushCollectControl control = new JPushCollectControl();

        public Builder imei(boolean on) { control.imei = on; return this; }
        public Builder imsi(boolean on) { control.imsi = on; return this; }
        public Builder mac(boolean on) { control.mac = on; return this; }
        public Builder ssid(boolean on) { control.ssid = on; return this; }
        public Builder bssid(boolean on) { control.bssid = on; return this; }
        public Builder cell(boolean on) { control.cell = on; return this; }
        public Builder wifi(boolean on) { control.wifi = on; return this; }

        public JPushCollectControl build() { return control; }
    }
}
