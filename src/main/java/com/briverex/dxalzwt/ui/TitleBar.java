/*
 * A horizontal title strip that inflates the titlebar layout into itself and wires its left button
 * to close the hosting screen. All three constructors call initview, so tv_title is set before
 * setTitle can be used.
 */
package com.briverex.dxalzwt.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briverex.dxalzwt.R;

@SuppressLint("NewApi")
public class TitleBar extends LinearLayout {

	private ImageView iv_back;
	private TextView tv_title;

	public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initview();
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initview();
	}

	public TitleBar(Context context) {
		super(context);
		initview();
	}

	public void setTitle(String title) {
		tv_title.setText(title);
	}

	/**
	 * Inflates with a null parent, so the inflated root gets explicit params: full width, and the
	 * height from the titlebar_height dimension.
	 */
	private void initview() {
		View view = View.inflate(getContext(), R.layout.titlebar, null);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				getContext().getResources().getDimensionPixelSize(
						R.dimen.titlebar_height));
		view.setLayoutParams(params);

		iv_back = view.findViewById(R.id.leftButton);
		tv_title = view.findViewById(R.id.tv_title);

		// The cast needs the view to have been created with an Activity context; finishing that
		// activity makes the button act as back.
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) getContext()).finish();
			}
		});

		addView(view);
	}
}
