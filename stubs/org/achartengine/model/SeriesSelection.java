/*
 * Stand-in for achartengine (org.achartengine): SeriesSelection, the slice a tap fell on.
 */
package org.achartengine.model;

public class SeriesSelection {

	private final double mValue;

	public SeriesSelection(double value) {
		mValue = value;
	}

	public double getValue() {
		return mValue;
	}
}
