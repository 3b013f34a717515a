package stone.utils;

import android.os.Build;

public class UserDeviceInfo {

    /**
     * True below Lollipop, where the theme-taking resource calls do not exist.
     */
    public boolean isNeededSupport() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }
}
