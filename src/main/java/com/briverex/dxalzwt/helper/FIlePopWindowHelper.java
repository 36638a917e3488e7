/*
 * Shows a popup at the bottom of the host activity offering a gallery image, a camera photo, any
 * file, or cancel, and dims the activity window while the popup is open. The helper is its own
 * click listener. Each choice starts an activity for result with its own request code (0x66
 * gallery, 0x65 camera, 0x67 file), so the host's result handler can tell them apart. The popup is
 * held in a static field so onClick can dismiss it, which means showUploadPop must run before any
 * tap. The camera path stores the target file path in ConstantString.PIC_LOCATE for later use.
 */
package com.briverex.dxalzwt.helper;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.briverex.ConstantString;
import com.briverex.dxalzwt.R;

import java.io.File;

public class FIlePopWindowHelper implements View.OnClickListener {
    private Context context;
    /**
     * Static, so it is shared by every instance; onClick dismisses whichever popup was shown last.
     */
    private static PopupWindow window;

    public FIlePopWindowHelper(Context context) {
        this.context = context;
    }

    /**
     * The context is cast to Activity and must contain a view with id lv_material, which anchors
     * the popup; onClick launches intents from the constructor's context, not this parameter.
     */
    public void showUploadPop(final Context context) {
        //窗口透明度
        Activity activity = (Activity) context; //得到WindowManager.LayoutParams
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Half alpha dims the whole activity window behind the popup; the dismiss listener below
        // sets it back to 1.
        lp.alpha = 0.5f;
        activity.getWindow().setAttributes(lp);
        //获取自定义布局文件pop_select_upload.xml的视图
        View view1 = LayoutInflater.from(context).inflate(R.layout.pop_select_upload, null);
        LinearLayout ll_upload_image = view1.findViewById(R.id.ll_upload_img);
        LinearLayout ll_upload_camaro = view1.findViewById(R.id.ll_upload_camaro);
        LinearLayout ll_upload_file = view1.findViewById(R.id.ll_upload_file);
        LinearLayout ll_cancel = view1.findViewById(R.id.ll_cancel);
        ll_cancel.setOnClickListener(this);
        ll_upload_file.setOnClickListener(this);
        ll_upload_camaro.setOnClickListener(this);
        ll_upload_image.setOnClickListener(this);
        //创建PopupWindow实例,宽度为屏幕的宽度，高度自适应内容
        PopupWindow pop = new PopupWindow(view1, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window = pop;
        pop.setBackgroundDrawable(new ColorDrawable(0xffffffff));
        // Focusable with a background set, so the back key or a tap outside dismisses the popup
        // and runs the alpha restore.
        pop.setFocusable(true);
        pop.setAnimationStyle(R.style.mypopwindow_anim_style);
        pop.showAtLocation((View) activity.findViewById(R.id.lv_material), Gravity.BOTTOM, 0, 0);
        // Runs on every dismissal, whether from a choice, cancel or an outside tap, so the dimming
        // is undone in each case.
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
                lp.alpha = 1f;
                ((Activity) context).getWindow().setAttributes(lp);
            }
        });
    }

    @Override
    public void onClick(View view) {
        Intent select;
        switch (view.getId()) {
            case R.id.ll_upload_img:
                // Below KitKat a generic content picker filtered to images is used; from KitKat
                // on, the picker reads directly from the media store's external images.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    select = new Intent(Intent.ACTION_GET_CONTENT);
                    select.setType("image/*");
                } else {
                    select = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                }
                try {
                    ((Activity) context).startActivityForResult(
                            Intent.createChooser(select, ""), 0x66);
                    // Dismissed only after the launch succeeds; if no app can handle the intent,
                    // the popup stays open and a toast is shown.
                    window.dismiss();
                } catch (ActivityNotFoundException ex) {
                    ToastUtil.showToast("");
                }
                break;
            case R.id.ll_upload_camaro:
                // Without camera permission, this branch only requests it with code 0x113 and
                // leaves the popup open, so the user must tap again after granting it.
                if (ContextCompat.checkSelfPermission(context,
                        Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(((Activity) context),
                            new String[]{Manifest.permission.CAMERA},
                            0x113);
                    break;
                }
                // The name comes from the current millis, so a value of 1234 gives the path
                // DXALDownload/1234.jpg under external storage.
                String saveStr = Environment.getExternalStorageDirectory() + "/DXALDownload/" + System.currentTimeMillis() + ".jpg";
                File picFile = new File(saveStr);
                if (!picFile.getParentFile().exists()) {
                    // mkdir creates only the final directory level.
                    picFile.getParentFile().mkdir();
                }
                Intent localIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri uriForFile = FileProvider.getUriForFile(context,
                            "com.briverex.dxalzwt.myprovider",
                            picFile);
                    localIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
                } else {
                    localIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picFile));
                }
                // Stored globally so that the handler for request 0x65 can find the photo the
                // camera wrote to EXTRA_OUTPUT.
                ConstantString.PIC_LOCATE = saveStr;
                ((Activity) context).startActivityForResult(localIntent, 0x65);
                window.dismiss();
                break;
            case R.id.ll_upload_file:
                // Accepts any MIME type but only openable content, so the returned URI can be read
                // as a stream.
                select = new Intent(Intent.ACTION_GET_CONTENT);
                select.setType("*/*");
                select.addCategory(Intent.CATEGORY_OPENABLE);
                try {
                    ((Activity) context).startActivityForResult(
                            Intent.createChooser(select, ""), 0x67);
                    window.dismiss();
                } catch (ActivityNotFoundException ex) {
                    ToastUtil.showToast("");
                }
                break;
            case R.id.ll_cancel:
                // Guards the case where no popup has been shown yet.
                if (window != null) {
                    window.dismiss();
                }
                break;
            default:
                break;
        }
    }
}
