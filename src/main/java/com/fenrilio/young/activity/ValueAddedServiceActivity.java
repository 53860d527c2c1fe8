/*
 * Shows the detail of one value-added service message, given by the "msgid" extra. onCreate starts
 * getMore on a worker thread, which sends an XML request over TCP, parses the reply into
 * ValueAddedServiceInfo parts, and downloads every jpg, gif or png part before handing the list to
 * mHandler. mHandler fills the title and author line from the first part and attaches
 * listViewAdapter, which shows each part as text or an image. Images that still lack a bitmap are
 * fetched in the background and applied through mHandler. The return button goes back to the
 * screen named by the "choice" extra.
 */
package com.fenrilio.young.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrilio.young.R;
import com.fenrilio.young.analysis.ValueAddedServiceAnalysis;
import com.fenrilio.young.model.ValueAddedServiceInfo;
import com.fenrilio.young.network.TCPStringSendAndReceive;
import com.fenrilio.young.tool.BaseActivity;
import com.fenrilio.young.tool.ToastShow;
import com.fenrilio.young.tool.Tool;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Filename: ValueAddedServiceActivity.java
 * Description：增值服务界面
 */

public class ValueAddedServiceActivity extends BaseActivity implements
        View.OnClickListener {

    private Context ctx;
    private TextView tv_title;// 题目
    private TextView tv_author_and_time;// 作者 、时间
    private ListView lv_addedService_listview;

    private ToastShow toastShow;
    private Toast mToast;
    /**
     * Holds the "choice" extra. onClick compares it with "MessageActivity" to pick the screen to
     * return to.
     */
    private String choice = null;// 用于判断调整前的页面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_value_added_service);
        AppManager.getInstance().addActivity(this);
        ctx = this;
        initView();
        toastShow = new ToastShow(mToast);
        choice = getIntent().getStringExtra("choice");
        String msgid = getIntent().getStringExtra("msgid");
        // 如果传递过来的msgid不为空，则向后台发送请求，获取数据
        if (msgid != null) {
            new Thread(new getMore(msgid)).start();
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        }

    };

    /**
     * Runs off the main thread because it makes a network call and downloads images before posting
     * to mHandler.
     */
    class getMore implements Runnable {
        private String msgid;

        public getMore(String msgid) {
            this.msgid = msgid;
        }

        @SuppressWarnings("unused")
        @Override
        public void run() {
            // The request wraps the message id in a fixed XML envelope; the id is inserted as
            // given, without escaping.
            String temp = "<xsxx> <xs> <mk>27</mk> <MessageId>" + msgid
                    + "</MessageId> </xs> </xsxx>";
            String string = null;
            Message msg = mHandler.obtainMessage();
            // If the send, the parse or a download throws, msg.obj stays null and mHandler shows
            // the "no data" state.
            try {
                string = TCPStringSendAndReceive.SendAndReceive(temp);
                if (string != null) {
                    List<ValueAddedServiceInfo> list = analysisData(string);
                    for (ValueAddedServiceInfo part : list) {
                        // Images are fetched here so most rows already carry a bitmap when the
                        // list is shown; a part whose download returned null is retried in
                        // getView.
                        if ("jpg".equals(part.getSubtype()) || "gif".equals(part.getSubtype())
                                || "png".equals(part.getSubtype())) {
                            part.setBitmap(new Tool().getHttpBitmap(part.getSubcontent()));
                        }
                    }
                    msg.obj = list;
                } else {
                    msg.obj = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Sent whether or not the work succeeded, so the screen always leaves its initial
            // state.
            msg.sendToTarget();
        }
    }

    Handler mHandler = new Handler() {

        @SuppressLint("SimpleDateFormat")
        @Override
        public void handleMessage(Message msg) {

            // The date shown is the device's current day in yyyy-MM-dd form, not a value taken
            // from the reply.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
            java.util.Date now = new java.util.Date(System.currentTimeMillis());
            List<ValueAddedServiceInfo> list = (List<ValueAddedServiceInfo>) msg.obj;
            // The first part supplies both the title and the author. An empty or null list clears
            // both and shows a toast instead.
            if (list != null && list.size() != 0) {
                tv_title.setText(list.get(0).getTitle());
                tv_author_and_time.setText(df.format(now) + "   "
                        + list.get(0).getAuthor());

                listViewAdapter adapter = new listViewAdapter(list);
                lv_addedService_listview.setAdapter(adapter);
            } else {
                toastShow.toastShow("无数据", ctx);
                tv_title.setText("");
                tv_author_and_time.setText("");
            }
        }
    };

    class listViewAdapter extends BaseAdapter {

        private List<ValueAddedServiceInfo> list;

        public listViewAdapter(List<ValueAddedServiceInfo> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(ctx).inflate(
                        R.layout.item_listview_value_added_service, null);
            }
            ((TextView) convertView.findViewById(R.id.tv_content)).setText("");
            ((ImageView) convertView.findViewById(R.id.iv_content)).setImageBitmap(null);
                ValueAddedServiceInfo valueAddedServiceInfo = list
                        .get(position);

                String temp = valueAddedServiceInfo.getSubtype();
                // Only "text" and the three image subtypes are rendered; a part with any other
                // subtype leaves the row empty.
                if (temp.equals("text")) {
                    TextView tv_content = (TextView) convertView
                            .findViewById(R.id.tv_content);
                    tv_content.setText(valueAddedServiceInfo.getSubcontent());
                } else if (temp.equals("jpg") || temp.equals("gif")
                        || temp.equals("png")) {
                    ImageView iv_content = (ImageView) convertView
                            .findViewById(R.id.iv_content);
                    if (valueAddedServiceInfo.getBitmap() != null) {
                        iv_content.setImageBitmap(valueAddedServiceInfo
                                .getBitmap());
                    } else {
                        //当集合中没有，需要使用网络资源
                        final ValueAddedServiceInfo info = valueAddedServiceInfo;
                        // Each call made while the bitmap is still missing starts its own
                        // download. On success the bitmap is stored on the part and
                        // notifyDataSetChanged redraws the row, which then takes the branch above;
                        // on failure nothing is posted and the row stays blank.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Tool tool = new Tool();
                                final Bitmap bitmap1 = tool.getHttpBitmap(info
                                        .getSubcontent());
                                if (bitmap1 != null) {
                                    // Posting to mHandler moves the model update and the adapter
                                    // refresh onto the main thread.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            info.setBitmap(bitmap1);
                                            listViewAdapter.this.notifyDataSetChanged();
                                        }
                                    });
                                }
                            }
                        }).start();
                    }
                }

            return convertView;
        }
    }

    private List<ValueAddedServiceInfo> analysisData(String xml) {

        SAXParserFactory factory = SAXParserFactory.newInstance();
        ValueAddedServiceAnalysis myHandler = new ValueAddedServiceAnalysis();
        try {
            SAXParser parser = factory.newSAXParser();
            XMLReader xmlReader = parser.getXMLReader();
            // 禁止解析外部实体
            try {
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
            }
            xmlReader.setContentHandler(myHandler);
            xmlReader.parse(new InputSource(new StringReader(xml)));
        } catch (Exception ex) {
            System.out.println("解析数据错误：" + ex.getMessage());
        }
        return myHandler.getListData();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.getPaint().setFakeBoldText(true);

        tv_author_and_time = (TextView) findViewById(R.id.tv_author_and_time);

        lv_addedService_listview = (ListView) findViewById(R.id.lv_addedService_listview);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_return:
                // Returns to MessageActivity only when that name was passed as "choice"; otherwise
                // it opens the main screen on menu 0.
                if (choice.equals("MessageActivity")) {
                    startActivity(new Intent(ctx, MessageActivity.class));
                } else {
                    Intent intent = new Intent(ctx, MainStartActivity.class);
                    intent.putExtra("EXTRA_CURRENT_MENU_ID", 0);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

}
