/*
 * Stand-in for achartengine (org.achartengine): GraphicalView, a plain pie of the series (each slice in
 * its renderer's colour, labelled with its category), that tells which slice was tapped last.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;

/**
 * Draws only a pie from its series and reports the slice under the last touch, unlike
 * achartengine, whose view draws any chart type through a chart object.
 */
public class GraphicalView extends View {

	private final CategorySeries mDataset;
	private final DefaultRenderer mRenderer;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mTouchX = -1;
	private float mTouchY = -1;

	GraphicalView(Context context, CategorySeries dataset, DefaultRenderer renderer) {
		super(context);
		mDataset = dataset;
		mRenderer = renderer;
	}

	/** 饼图所在的圆：中心 x、中心 y、半径（扣除边距） */
	private float[] circle() {
		int[] m = mRenderer.getMargins(); // top, left, bottom, right
		float left = m[1];
		float top = m[0];
		float right = getWidth() - m[3];
		float bottom = getHeight() - m[2];
		float radius = Math.max(0, Math.min(right - left, bottom - top) / 2);
		return new float[] { (left + right) / 2, (top + bottom) / 2, radius };
	}

	private double total() {
		double total = 0;
		for (int i = 0; i < mDataset.getItemCount(); i++) {
			total += mDataset.getValue(i);
		}
		return total;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float[] c = circle();
		double total = total();
		if (c[2] <= 0 || total <= 0) {
			return;
		}
		RectF oval = new RectF(c[0] - c[2], c[1] - c[2], c[0] + c[2], c[1] + c[2]);
		mPaint.setTextSize(mRenderer.getLabelsTextSize());
		mPaint.setTextAlign(Paint.Align.CENTER);
		// 从 3 点钟方向顺时针画
		float start = 0;
		for (int i = 0; i < mDataset.getItemCount(); i++) {
			float sweep = (float) (mDataset.getValue(i) / total * 360);
			if (sweep > 0) {
				mPaint.setColor(mRenderer.getSeriesRendererAt(i % mRenderer.getSeriesRendererCount()).getColor());
				canvas.drawArc(oval, start, sweep, true, mPaint);
				double mid = Math.toRadians(start + sweep / 2);
				mPaint.setColor(mRenderer.getLabelsColor());
				canvas.drawText(mDataset.getCategory(i), c[0] + (float) Math.cos(mid) * c[2] * 0.65f,
						c[1] + (float) Math.sin(mid) * c[2] * 0.65f, mPaint);
			}
			start += sweep;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mTouchX = event.getX();
		mTouchY = event.getY();
		return super.onTouchEvent(event);
	}

	/** 最后一次点到的扇区；没点在饼上（或不许点击）时为 null */
	public SeriesSelection getCurrentSeriesAndPoint() {
		float[] c = circle();
		double total = total();
		if (!mRenderer.isClickEnabled() || mTouchX < 0 || total <= 0) {
			return null;
		}
		double dx = mTouchX - c[0];
		double dy = mTouchY - c[1];
		if (Math.sqrt(dx * dx + dy * dy) > c[2] + mRenderer.getSelectableBuffer()) {
			return null;
		}
		double angle = Math.toDegrees(Math.atan2(dy, dx));
		if (angle < 0) {
			angle += 360;
		}
		double start = 0;
		for (int i = 0; i < mDataset.getItemCount(); i++) {
			double sweep = mDataset.getValue(i) / total * 360;
			if (sweep > 0 && angle >= start && angle < start + sweep) {
				// Only the slice value is set here, while achartengine's selection also carries
				// the series and point indices.
				return new SeriesSelection(mDataset.getValue(i));
			}
			start += sweep;
		}
		return null;
	}
}
