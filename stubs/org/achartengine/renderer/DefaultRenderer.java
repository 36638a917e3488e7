/*
 * Stand-in for achartengine (org.achartengine): DefaultRenderer, the look of the plain pie. The pie
 * has no title, legend, pan or zoom, so those settings are taken and have nothing to act on.
 */
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the label, click, buffer and margin settings that the pie view reads.
 */
public class DefaultRenderer {

	private final List<SimpleSeriesRenderer> mRenderers = new ArrayList<SimpleSeriesRenderer>();
	private float mLabelsTextSize = 10;
	private int mLabelsColor = Color.LTGRAY;
	private boolean mClickEnabled;
	private int mSelectableBuffer = 15;
	private int[] mMargins = { 0, 0, 0, 0 };

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		mRenderers.add(renderer);
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return mRenderers.get(index);
	}

	public int getSeriesRendererCount() {
		return mRenderers.size();
	}

	public void setLabelsTextSize(float textSize) {
		mLabelsTextSize = textSize;
	}

	public float getLabelsTextSize() {
		return mLabelsTextSize;
	}

	public void setLabelsColor(int color) {
		mLabelsColor = color;
	}

	public int getLabelsColor() {
		return mLabelsColor;
	}

	public void setClickEnabled(boolean enabled) {
		mClickEnabled = enabled;
	}

	public boolean isClickEnabled() {
		return mClickEnabled;
	}

	/** 饼外多少像素内的点击仍算点在饼上 */
	public void setSelectableBuffer(int buffer) {
		mSelectableBuffer = buffer;
	}

	public int getSelectableBuffer() {
		return mSelectableBuffer;
	}

	/** 边距：上、左、下、右 */
	public void setMargins(int[] margins) {
		mMargins = margins;
	}

	public int[] getMargins() {
		return mMargins;
	}

	/**
	 * Title size, legend, pan and zoom are ignored here, while achartengine's DefaultRenderer
	 * stores them.
	 */
	public void setChartTitleTextSize(float textSize) {
	}

	public void setShowLegend(boolean showLegend) {
	}

	public void setPanEnabled(boolean enabled) {
	}

	public void setZoomButtonsVisible(boolean visible) {
	}

	public void setZoomEnabled(boolean enabled) {
	}
}
