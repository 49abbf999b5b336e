/*
 * Answers whether the default display reports a cutout; before Android 10 (Q) it is always false,
 * and the display is not asked.
 */
package cn.sh;

import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

public class NotchScreenUtil {

    /** Whether the screen has a notch: the display reports a cutout. */
    public static boolean checkNotchScreen(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return false;
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getCutout() != null;
    }
}
