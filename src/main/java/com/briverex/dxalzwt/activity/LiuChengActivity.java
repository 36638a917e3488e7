/*
 * Shows the steps of a process from a JSON array passed in the "result" intent extra. Each
 * element's "nodename" becomes a centered text line followed by an arrow. Earlier steps are marked
 * finished in green, and the last step is marked in progress in orange and has no arrow.
 */
package com.briverex.dxalzwt.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.ui.TitleBar;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class LiuChengActivity extends Activity {
	private TitleBar titleBar;
	private LinearLayout ll;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.liucheng);
		initView();
		ObjectMapper objectMapper = new ObjectMapper();
		String result = getIntent().getStringExtra("result");
		try {
			// Each element is read as a map of strings. If parsing throws, the catch below only
			// logs it and no rows are added.
			List<Map<String, String>> list = objectMapper.readValue(
					result,
					new TypeReference<List<Map<String, String>>>(){});
			for (int i = 0; i < list.size(); i++) {
				// An element without "nodename" yields null, which the text then shows as "null".
				String name = list.get(i).get("nodename");
				TextView tv = new TextView(this);
				ImageView v = new ImageView(this);
				tv.setText(name+"(已办完)");
				tv.setTextColor(Color.parseColor("#A1D269"));
				tv.setGravity(Gravity.CENTER);
				v.setImageResource(R.drawable.jiantou);
				// 最后一个节点为正在办理的节点，不显示箭头
				if(i==list.size()-1){
					tv.setTextColor(Color.parseColor("#FDA635"));
					v.setVisibility(View.GONE);
					tv.setText(name+"(正在办理中)");
				}
				// Text then arrow, so for three nodes the order is text, arrow, text, arrow, text,
				// hidden arrow.
				ll.addView(tv);
				ll.addView(v);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		titleBar = findViewById(R.id.titlebar);
		titleBar.setTitle("流程信息展示");
		ll = findViewById(R.id.ll);
	}
}
