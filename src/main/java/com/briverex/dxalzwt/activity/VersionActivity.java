/*
 * Shows the new-version screen. The version, file name, id and description arrive as intent extras
 * from the caller. The version is shown after a fixed prefix. The description and its heading
 * appear only when the text is neither empty nor "null". download starts UpdateService in the
 * background and closes the screen.
 */
package com.briverex.dxalzwt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.ui.TitleBar;
import com.briverex.dxalzwt.ui.UpdateService;
import com.briverex.dxalzwt.util.CommonUtils;
import com.briverex.dxalzwt.util.U;

/**
 * 新版本
 */

public class VersionActivity extends Activity {

    private TitleBar titleBar;
    private TextView tv_version;
    private TextView new_founction;
    private TextView tv_contents;

    private String new_apk_url;

    private String apk_path= U.getSdcardPath()+"/hz";
    private String file_real_name;
    private String id;
    private String description;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.version);
        titleBar= findViewById(R.id.titlebar);
        titleBar.setTitle("新版本");

        tv_version= findViewById(R.id.tv_version);
        new_founction= findViewById(R.id.new_founction);
        tv_contents= findViewById(R.id.version_tv_contents);

        Intent intent=getIntent();
        String version=intent.getStringExtra("version");
        file_real_name=intent.getStringExtra("file_real_name");
        id=intent.getStringExtra("id");
        description=intent.getStringExtra("description");
        tv_version.setText("大兴安岭政务通V"+version);

        // When there is no description, the heading is removed with GONE but the contents view
        // uses INVISIBLE, so it keeps its space in the layout.
        if (!description.equals("")&&!description.equals("null")){
            new_founction.setVisibility(View.VISIBLE);
            tv_contents.setVisibility(View.VISIBLE);
            tv_contents.setText(description);
        }else {
            new_founction.setVisibility(View.GONE);
            tv_contents.setVisibility(View.INVISIBLE);

        }
    }


    /**
     * Starts UpdateService with the id and file name that the version check gave, and a fixed size.
     */
    public void download(View v){
        if (CommonUtils.isFastDoubleClick()){
            return;
        }
        String file_size="5326454";
        Intent intent = new Intent(this, UpdateService.class);
        intent.putExtra("id",id );
        intent.putExtra("file_real_name",file_real_name );
        // The title extra is the string resource id, an int, not the resolved app name.
        intent.putExtra("title",R.string.app_name);
        intent.putExtra("size",file_size);
        startService(intent);
        U.toast(this,"正在后台下载，稍后会自动安装");
        // Finishes right after starting the service. The download continues in the service after
        // this screen closes.
        finish();
    }

}
