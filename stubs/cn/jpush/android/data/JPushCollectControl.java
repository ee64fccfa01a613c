/*
 * Stand-in for the JPush Android client, which no package registry serves: which device
 * identifiers the client may collect. The stand-in collects none; it only holds the choice.
 */
package cn.jpush.android.data;

public final class JPushCollectControl {
    public final boolean imei, imsi, mac, ssid, bssid, cell, wifi;

    private JPushCollectControl(Builder b) {
        imei = b.imei; imsi = b.imsi; mac = b.mac; ssid = b.ssid; bssid = b.bssid; cell = b.cell; wifi = b.wifi;
    }

    public static final class Builder {
        private boolean imei = true, imsi = true, mac = true, ssid = true, bssid = true, cell = true, wifi = true;

        public Builder imei(boolean on) { imei = on; return this; }
        public Builder imsi(boolean on) { imsi = on; return this; }
        public Builder mac(boolean on) { mac = on; return this; }
        public Builder ssid(boolean on) { ssid = on; return this; }
        public Builder bssid(boolean on) { bssid = on; return this; }
        public Builder cell(boolean on) { cell = on; return this; }
        public Builder wifi(boolean on) { wifi = on; return this; }

        public JPushCollectControl build() { return new JPushCollectControl(this); }
    }
}
