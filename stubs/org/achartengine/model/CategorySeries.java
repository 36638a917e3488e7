/*
 * Stand-in for achartengine (org.achartengine): CategorySeries, named values of one pie.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Parallel category and value lists; unlike achartengine, the title is dropped.
 */
public class CategorySeries {

	private final List<String> mCategories = new ArrayList<String>();
	private final List<Double> mValues = new ArrayList<Double>();

	/** 标题不画在饼图上 */
	public CategorySeries(String title) {
	}

	public void add(String category, double value) {
		mCategories.add(category);
		mValues.add(value);
	}

	public int getItemCount() {
		return mValues.size();
	}

	public String getCategory(int index) {
		return mCategories.get(index);
	}

	public double getValue(int index) {
		return mValues.get(index);
	}
}
