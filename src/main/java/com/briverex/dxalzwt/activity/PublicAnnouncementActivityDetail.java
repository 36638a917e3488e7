/*
 * Shows one announcement from the title and content extras passed in its intent: the title as
 * plain text, and the content rendered from HTML with clickable links. When the content is an
 * empty string, a centred placeholder is shown instead.
 */
package com.briverex.dxalzwt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briverex.dxalzwt.R;

public class PublicAnnouncementActivityDetail extends Activity {



    private TextView textPubliDetailTitle;
    private TextView textPubliDetailContent;
    private ImageView imgPublicDetailBack;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_announcement_activity_detail);
        Intent intent = getIntent();
        // The idpb and adddate extras are read here but not shown on screen.
        String idpb = intent.getStringExtra("idpb");
        String adddate = intent.getStringExtra("adddate");
        String content = intent.getStringExtra("content");
        String title = intent.getStringExtra("title");


        textPubliDetailTitle= findViewById(R.id.textPubliDetailTitle);
        textPubliDetailContent= findViewById(R.id.textPubliDetailContent);

        imgPublicDetailBack= findViewById(R.id.imgPublicDetailBack);
        imgPublicDetailBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        textPubliDetailTitle.setText(""+title);
        // Only an exactly empty string picks the placeholder; whitespace-only content still goes
        // through Html.fromHtml.
        if(content.equals("")){
            textPubliDetailContent.setText("暂无内容！");
            textPubliDetailContent.setGravity(Gravity.CENTER_HORIZONTAL);
        }else {
            // Html.fromHtml turns the markup into styled text, and LinkMovementMethod makes its
            // links respond to taps.
            textPubliDetailContent.setText(Html.fromHtml(content));
            textPubliDetailContent.setClickable(true);
            textPubliDetailContent.setMovementMethod(LinkMovementMethod.getInstance());
        }



    }
}
