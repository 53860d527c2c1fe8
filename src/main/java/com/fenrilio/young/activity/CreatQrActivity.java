/*
 * Encodes a student's details from the intent extras into a QR code and lets the user save a
 * picture of the screen. initData joins six extras and today's date with '=' and renders the
 * result through EncodingHandler. A long press on mLlAll captures the window's drawing cache and
 * opens a dialog at the bottom of the screen. The dialog's save button writes that bitmap as a
 * JPEG on a background thread, inserts it into the media store, and reports back on the UI thread;
 * cancel only dismisses the dialog.
 */
package com.fenrilio.young.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.google.zxing.WriterException;
import com.fenrilio.young.R;
import com.fenrilio.young.tool.BaseActivity;
import com.fenrilio.zxing.decoding.EncodingHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CreatQrActivity extends BaseActivity {
    private ImageView mIvQr;
    LinearLayout mLlAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_create_qr);
        ButterKnife.bind(this);
        AppManager.getInstance().addActivity(this);
        // mIvQr is looked up by hand rather than by the binder, and it must be set before initData
        // draws into it.
        mIvQr = (ImageView) findViewById(R.id.iv_qr);
        initData();
        initListener();
    }

    private void initListener() {
        mLlAll.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View view) {

                // The capture happens at long-press time, before the dialog is shown, so the saved
                // picture is the screen without the dialog.
                final Bitmap bitmap = getScreenShot(view);
                final Dialog mCameraDialog = new Dialog(CreatQrActivity.this, R.style.my_dialog);
                LinearLayout root = (LinearLayout) LayoutInflater.from(CreatQrActivity.this)
                        .inflate(R.layout.qr_save, null);
                root.findViewById(R.id.btn_open_camera).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // File work runs off the UI thread; each outcome is posted back
                                // with runOnUiThread because the toast and dismiss must run on the
                                // main thread.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Saves into a QrCode folder at the external storage
                                            // root. mkdir creates only that last folder when it is
                                            // absent.
                                            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/QrCode/";

                                            File file = new File(path);
                                            if (!file.exists()) {
                                                file.mkdir();
                                            }
                                            // Naming the file by current milliseconds gives each
                                            // save its own file, unless two saves fall in the same
                                            // millisecond.
                                            String fileName = System.currentTimeMillis() + ".jpg";
                                            File f = new File(file, fileName);
                                            if (!f.exists()) {
                                                f.createNewFile();
                                            }
                                            FileOutputStream fOut = new FileOutputStream(f);
                                            // Quality 100 is the top JPEG setting. success
                                            // reflects only compress; the file is inserted into
                                            // the media store and scanned whether or not it is
                                            // true.
                                            boolean success = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                                            fOut.flush();
                                            fOut.close();
                                            //把文件插入到系统图库
                                            MediaStore.Images.Media.insertImage(getContentResolver(), f.getAbsolutePath(), fileName, null);
                                            //保存图片后发送广播通知更新数据库
                                            Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/QrCode/" + fileName));
                                            // The scan broadcast targets the same file path,
                                            // rebuilt from the folder and the file name.
                                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                                            if (success) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(CreatQrActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                                                        mCameraDialog.dismiss();

                                                    }
                                                });

                                            } else {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(CreatQrActivity.this, "保存失败，请重试", Toast.LENGTH_SHORT).show();
                                                        mCameraDialog.dismiss();
                                                    }
                                                });
                                            }
                                        } catch (IOException e) {
                                            // An IOException is only printed: no toast is shown
                                            // and the dialog stays open.
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();

                            }
                        });

                root.findViewById(R.id.btn_cancel).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mCameraDialog.dismiss();
                            }
                        });

                // Sizes the dialog to the full display width. Its height comes from measuring root
                // with 0, 0, which is an unspecified measure spec on both axes, so root reports
                // the height of its content.
                mCameraDialog.setContentView(root);
                Window window = mCameraDialog.getWindow();
                window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.x = 0; // 新位置X坐标
                layoutParams.y = -20; // 新位置Y坐标
                layoutParams.width = getResources().getDisplayMetrics().widthPixels; // 宽度
                root.measure(0, 0);
                layoutParams.height = root.getMeasuredHeight(); // 高度

                layoutParams.alpha = 9f; // 透明度
                window.setAttributes(layoutParams);
                mCameraDialog.show();

                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    /**
     * Ignores its view argument and returns the drawing-cache bitmap of the window's decor view,
     * built just before it is read.
     */
    private Bitmap getScreenShot(View view) {
        View rootView = getWindow().getDecorView();
        rootView.setDrawingCacheEnabled(true);
        rootView.buildDrawingCache();
        Bitmap bitmap = rootView.getDrawingCache();
        return bitmap;
    }

    private void initData() {

        String data;
        String parent = getIntent().getStringExtra("parent");
        String studentname = getIntent().getStringExtra("studentname");
        String id = getIntent().getStringExtra("id");
        String client = getIntent().getStringExtra("client");
        String idCard = getIntent().getStringExtra("idcard");
        String username = getIntent().getStringExtra("username");
        // Only the part of AppManager.getDate before its first space is put into the code.
        String date = AppManager.getDate().split(" ")[0];

        Bitmap bitmap = null;
        try {
            // Fields are joined in this order: client, student name, date, id, user name, parent,
            // id card. A missing extra is concatenated as the text "null".
            data = client + "=" + studentname + "=" + date + "=" + id + "=" + username + "=" + parent + "=" + idCard;
            bitmap = EncodingHandler.createQRCode(data, 350);
            mIvQr.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
            Toast.makeText(this, "二维码创建失败，请重试", Toast.LENGTH_SHORT).show();
            finish();
        }

    }
}
