/*
 * Static toast helpers; the overloads without a context use the one stored by init, so init must
 * run before they are called.
 */
package com.briverex.dxalzwt.helper;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    private static Context mContext;

    public static void init(Context context) {
        mContext = context;
    }

    public static void showToast(String msg) {
        Toast.makeText(mContext, "" + msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, "" + msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(int resid) {
        // Resolves the string through the stored context, then shows it with the single-string
        // overload.
        showToast(mContext.getString(resid));
    }
}
