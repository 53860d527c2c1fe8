/*
 * Shows one coupon as a QR code encoded from the link extra, with the place of use and a shortened
 * expiry date as text. If encoding throws a WriterException, it shows a toast and closes.
 */
package com.fenrilio.young.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.google.zxing.WriterException;
import com.fenrilio.young.R;
import com.fenrilio.young.tool.BaseActivity;
import com.fenrilio.zxing.decoding.EncodingHandler;

public class CouponQrCodeActivity extends BaseActivity {


    ImageView mIvQr;
    TextView mTvName;
    TextView mTvDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_qr);
        ButterKnife.bind(this);
        AppManager.getInstance().addActivity(this);
        initData();
    }

    private void initData() {
        String link = getIntent().getStringExtra("link");
        String endtime = getIntent().getStringExtra("endtime");
        String addr = getIntent().getStringExtra("addr");

        // Both texts are skipped when either extra is missing, but the QR code is still drawn from
        // the link.
        if (endtime != null && addr != null) {
            mTvName.setText(addr + "使用");
            // Keeps the part before the first space, turns dashes into slashes and drops the first
            // two characters, so a value shaped like yyyy-MM-dd HH:mm becomes yy/MM/dd.
            String date = endtime.split(" ")[0].replaceAll("-", "/").substring(2);
            mTvDate.setText("有效期至" + date);
        }

        Bitmap bitmap = null;
        try {
            bitmap = EncodingHandler.createQRCode(link, 350);

            mIvQr.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
            Toast.makeText(this, "二维码创建失败，请重试", Toast.LENGTH_SHORT).show();
            finish();
        }


    }
}
