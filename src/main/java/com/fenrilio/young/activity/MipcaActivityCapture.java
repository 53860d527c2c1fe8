/*
 * Returns a code string to the calling activity. The confirm button sends the trimmed text of the
 * input field back as the extra "result" with RESULT_OK and closes the screen; the return button
 * closes it with RESULT_CANCELED.
 */
package com.fenrilio.young.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fenrilio.young.R;
import com.fenrilio.young.tool.BaseActivity;

/**
 * 扫描二维码。相机是设备，此处以输入框中的内容作为扫描结果，以RESULT_OK和"result"返回
 */
public class MipcaActivityCapture extends BaseActivity implements View.OnClickListener {

    private EditText et_result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        AppManager.getInstance().addActivity(this);
        et_result = (EditText) findViewById(R.id.et_result);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        findViewById(R.id.tv_return).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                String result = et_result.getText().toString().trim();
                // Empty or whitespace-only input keeps the screen open with a toast and sets no
                // result.
                if (result.length() == 0) {
                    Toast.makeText(this, "未扫描到二维码", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("result", result);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            case R.id.tv_return:
                // The caller's onActivityResult sees a cancel here; the system back key also gives
                // RESULT_CANCELED, since that is the default result.
                setResult(RESULT_CANCELED);
                finish();
                break;
            default:
                break;
        }
    }
}
