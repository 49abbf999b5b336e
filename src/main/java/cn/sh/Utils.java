/*
 * Static helpers that read device state: the active network's kind and signal level, and the
 * battery percentage. A further helper puts text on the clipboard. getNetWorkName returns only the
 * kind and leaves the level in the shared static netLevel, so a caller reads netLevel right after
 * that call, and the next call overwrites it.
 */
package cn.sh;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

public class Utils {

    // Signal level (0 to 4) of the network that getNetWorkName found last.
    public static int netLevel = 0;

    /** WIFI, MOBILE or NONE, and sets netLevel to that network's signal level. */
    public static String getNetWorkName(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Reset first, so NONE, and a mobile network before Android 9, leave netLevel at 0 rather
        // than a stale earlier value.
        netLevel = 0;
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            netLevel = WifiManager.calculateSignalLevel(wifi.getConnectionInfo().getRssi(), 5);
            return "WIFI";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            SignalStrength strength = tm.getSignalStrength();
            netLevel = strength == null ? 0 : strength.getLevel();
        }
        return "MOBILE";
    }

    /** Battery level in percent, or -1 while the system has not reported it. */
    public static int getPowerInfo(Context context, Activity activity) {
        // Registering a null receiver only returns the last sticky ACTION_BATTERY_CHANGED intent;
        // nothing stays registered, so there is nothing to unregister.
        Intent battery = activity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return -1;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Integer percent: a level of 30 on a scale of 60 gives 30 * 100 / 60 = 50, and a missing
        // level gives -1.
        return level < 0 ? -1 : level * 100 / scale;
    }

    public static void copyStr(String str, Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("copy", str));
    }
}
