/*
 * Shows the installed app version beside the newest version reported by the server, and lets the
 * user start a download. onCreate registers a broadcast receiver, finds the views and reads the
 * local version, then starts a worker thread that sends a version query over TCP. The reply string
 * comes back to mHandler on the main thread, which parses the XML and stores the server version
 * code and download url. The download button compares those stored values with the isUpdate flag
 * to pick one of three outcomes: a confirm dialog that starts UpgradeServiceS, an "already
 * updating" hint, or an "up to date" hint. The flag and version codes live in static fields, so
 * their values outlive a single instance of the screen.
 */
package com.fenrilio.young.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrilio.young.R;
import com.fenrilio.young.analysis.UpdateAppAnalytical;
import com.fenrilio.young.model.updateInfo;
import com.fenrilio.young.network.TCPNewSendAndReceive;
import com.fenrilio.young.service.UpgradeServiceS;
import com.fenrilio.young.tool.BaseActivity;
import com.fenrilio.young.tool.MenuHelper;
import com.fenrilio.young.tool.TopReturn;

import java.io.StringReader;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Filename: UpgradeActivity.java
 * Description：系统更新
 */

public class UpgradeActivity extends BaseActivity implements View.OnClickListener {

    private MenuHelper menuHelper;

    private Context ctx;
    private TextView tvSoftwareVersions;/*当前版本号*/
    private TextView tvSoftwareSize;/*软件大小*/
    private TextView tvDownloadInstall;

    /*添加更新简介*/
    private TextView tv_introduction;

    private String localVerName;/*本地版本名称*/
    /**
     * Static, so shared by every instance. Until the new query is answered, the button compares
     * against the value left by an earlier instance, which is 0 the first time.
     */
    private static int localVerCode;/*本地版本号*/
    private static int serviceVerCode;/*服务器版本号*/
    /**
     * True allows a new download. False, taken from a broadcast, makes the button show the
     * "already updating" hint instead.
     */
    private static boolean isUpdate;
    /**
     * Last broadcast intent received. onCreate rereads the flag from it so a later instance keeps
     * the state.
     */
    private static Intent updateIntent;
    /**
     * Registered in onCreate for the action below. Every broadcast with that action overwrites
     * isUpdate.
     */
    private MyReceiver receiver = null;
    private TopReturn topReturn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_upgrade);
        //初始化menu
        menuHelper = new MenuHelper(this);
        menuHelper.initMenu();
        menuHelper.selectMenuNoAnimation(3);

        topReturn = new TopReturn(this,6);
        topReturn.initTopReturn();

        ctx = this;
        // With no broadcast seen yet the flag defaults to true; otherwise it is reread from the
        // stored intent, also defaulting to true when the extra is absent.
        if (updateIntent == null)
            isUpdate = true;
        else
            isUpdate = updateIntent.getBooleanExtra("UpgradeService", true);
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fenrilio.young.activity.UpgradeActivity");
        registerReceiver(receiver, filter);
        System.out.println("isUpdate--->" + isUpdate);
        // Order matters: the views must exist and localVerName must be read before the worker's
        // reply reaches mHandler, which writes both into the screen.
        initView();
        getLocalVersion();
        new Thread(new Update()).start();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

        }
    }

    /**
     * 获得本地软件的版本信息
     */
    private void getLocalVersion() {
        try {
            // versionCode and versionName come from the PackageManager entry for this package. On
            // failure the error is only logged, so localVerCode keeps its earlier static value and
            // localVerName stays null.
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            localVerCode = packageInfo.versionCode;
            localVerName = packageInfo.versionName;
            System.out.println("verCode--->>>" + localVerCode);
            System.out.println("verName--->>>" + localVerName);
        } catch (Exception e) {
            Log.e("RG", e.getMessage());
        }
    }

    /**
     * 解析xml
     */
    private updateInfo analysisUpdateData(String xml) {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        UpdateAppAnalytical analytical = new UpdateAppAnalytical();
        try {
            SAXParser parser = factory.newSAXParser();
            XMLReader xmlReader = parser.getXMLReader();
            // 禁止解析外部实体
            try {
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
            }
            xmlReader.setContentHandler(analytical);
            xmlReader.parse(new InputSource(new StringReader(xml)));
        } catch (Exception ex) {
            System.out.println("解析数据错误：" + ex.getMessage());
        }
        // Returned even when parsing threw, so the caller must cope with null or an empty result;
        // mHandler treats null or a version of 0 as "no update".
        return analytical.getListData();
    }

    private void initView() {
        tvSoftwareVersions = (TextView) findViewById(R.id.tv_software_versions);
        tvSoftwareSize = (TextView) findViewById(R.id.tv_software_size);
        tvDownloadInstall = (TextView) findViewById(R.id.tv_download_and_install);

        /*初始化升级简介控件*/
        tv_introduction = (TextView) findViewById(R.id.tv_introduction);
        tvDownloadInstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: local code 5 and server code 6 with isUpdate true opens the dialog; the
                // same codes with isUpdate false show the in-progress hint; a server code of 0
                // (empty or unparsable reply) shows the up-to-date hint.
                if (serviceVerCode > localVerCode && isUpdate) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                    builder.setMessage("是否立即下载更新");
                    builder.setTitle("更新版本");
                    builder.setPositiveButton("现在更新",
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Toast.makeText(ctx, "正在下载。", Toast.LENGTH_SHORT)
                                            .show();
                                    Intent Upgradeintent = new Intent(ctx,
                                            UpgradeServiceS.class);
                                    // url is the value stored by the last reply. The dialog is
                                    // only reachable when serviceVerCode exceeds localVerCode, and
                                    // the handler sets those two fields together.
                                    Upgradeintent.putExtra("url", url);
                                    startService(Upgradeintent);
                                }
                            });
                    builder.setNegativeButton("下次再说",
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                } else if (serviceVerCode > localVerCode) {
                    Intent intent = new Intent(ctx, HintPopUpActivity.class);
                    intent.putExtra("hintPopUp", "您的APP已经在更新，请稍等。");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(ctx, HintPopUpActivity.class);
                    intent.putExtra("hintPopUp", "您的版本已经是最新版本，不需要更新了");
                    startActivity(intent);
                }
            }
        });
    }

    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Keeping the intent lets a later onCreate restore isUpdate from it.
            updateIntent = intent;
            isUpdate = intent.getBooleanExtra("UpgradeService", true);
            System.out.println("BroadcastReceiver");
        }

    }

    /**
     * Created as a field while the activity is constructed on the main thread, so handleMessage
     * runs there and may touch the views.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // A null reply resets serviceVerCode to 0 and url to null, so a later button press
            // reports that no update is needed.
            if (msg.obj == null) {
                Toast.makeText(ctx, "返回数据为空", Toast.LENGTH_SHORT).show();
                tvSoftwareSize.setText("");
                tvSoftwareSize.setText("");
                tv_introduction.setText("您当前已是最新版本，无需更新！");
                serviceVerCode = 0;
                url = null;
            } else {

                updateInfo info = analysisUpdateData((String) msg.obj);
                if (null == info || info.getVerint() == 0) {
                    tvSoftwareSize.setText("");
                    tvSoftwareSize.setText("");
                    tv_introduction.setText("您当前已是最新版本，无需更新！");
                    serviceVerCode = 0;
                    url = null;
                } else {
                    tvSoftwareVersions.setText("您当前版本为" + localVerName + "最新版本为" + info.getVername());
                    tvSoftwareSize.setText("软件大小：" + info.getSize());
					/*添加更新简介*/
                    tv_introduction.setText(info.getJieshao());
                    // Version code and url are always written as a pair; the download button
                    // relies on that.
                    serviceVerCode = info.getVerint();
                    url = info.getUrl();
                }
            }
        }
    };
    /**
     * Written only by mHandler and read by the confirm dialog when it starts the download service.
     */
    private String url = null;

    class Update implements Runnable {

        @Override
        public void run() {
            HashMap<String, String> map = new HashMap<String, String>();
            // The request carries the installed version code, the date string from AppManager and
            // the fixed vertype and mk values. The TCP call is made synchronously on this worker
            // thread, not the main thread.
            map.put("verint", AppManager.getAppVersionCode(ctx) + "");
            map.put("vertype", "01");
            map.put("bs", AppManager.getDate());
            map.put("mk", "32");
            String mUserInfo = TCPNewSendAndReceive.SendAndReceive(map);
            // The message is obtained from mHandler so it is delivered there. A null reply is
            // passed on as a null obj and handled as an empty result.
            Message msg = mHandler.obtainMessage();
            msg.obj = mUserInfo;
            msg.sendToTarget();
        }

    }
}
