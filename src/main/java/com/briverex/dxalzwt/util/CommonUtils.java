/*
 * Flags a click that arrives within 800 ms of the last click that was not flagged.
 */
package com.briverex.dxalzwt.util;

public class CommonUtils {
    private static long lastClickTime;

    /**
     * 是否是快速双击(fast double click)
     */

    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // A flagged click does not update lastClickTime, and a click with an equal timestamp is
        // not flagged.
        if (0 < timeD && timeD < 800) {
            return true;
        }
        lastClickTime = time;
        return false;
    }


}
