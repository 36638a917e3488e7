/*
 * Holds one app-wide list of Activity objects in a public static field.
 */
package com.briverex.dxalzwt.util;

import android.app.Activity;

import java.util.ArrayList;

public class ActivityUtil {
	public static ArrayList<Activity> activities = new ArrayList<Activity>();
}
