/*
 * Keeps a separate app-wide Activity list in a public static field.
 */
package com.briverex.dxalzwt.util;

import android.app.Activity;

import java.util.ArrayList;

public class CloseApplyActivity {

    public static ArrayList<Activity> closeApplyActivitys = new ArrayList<>();
}
