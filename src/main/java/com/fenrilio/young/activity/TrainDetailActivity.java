/*
 * Shows one training school's details. The activity takes a name and id from its starting intent
 * and starts a background thread that sends a request through TCPNewSendAndReceive; the reply
 * string comes back through mHandler on the main thread, where SAX parses it into a
 * TrainDetailModel that is written into the views. A tap on the praise label starts a second
 * thread whose reply goes through handler, which reads a <cg> status code and updates the praise
 * count. The worker threads reach the views only through these two handlers, while mId, userName
 * and mInfo are shared between the UI thread and the workers.
 */
package com.fenrilio.young.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.fenrilio.young.R;
import com.fenrilio.young.analysis.TrainDetailAnalysis;
import com.fenrilio.young.model.TrainDetailModel;
import com.fenrilio.young.network.TCPNewSendAndReceive;
import com.squareup.picasso.Picasso;

import java.io.StringReader;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class TrainDetailActivity extends Activity {

    /**
     * Package-private so the view binder can assign them directly; they are null until
     * ButterKnife.bind runs in onCreate.
     */
    ImageView mIvBack;
    TextView mTvName;
    ImageView mImg1;
    ImageView mImg2;
    ImageView mImg3;
    TextView mTvOffer;
    TextView mTvKcmc;
    TextView mTvStumode;
    TextView mTvTpowe;
    TextView mTvPraise;
    TextView mTvNum;
    TextView mTvPhone;
    TextView mTvAddress;
    ImageView mIvCode;
    LinearLayout mLlLoading;
    TextView mTvPolicy;
    TextView mTvKc;
    TextView mTvMode;
    TextView mTvPower;
    ProgressBar mProgressBar1;
    RelativeLayout mRl;

    private String mName;
    private String mId;
    /**
     * Null until mHandler parses a detail reply; read later by the praise handler and by the
     * comment-count tap.
     */
    private TrainDetailModel mInfo;
    private SharedPreferences spUser;
    private String userName;

    /**
     * Created during field initialisation on the main thread, so its messages are handled there
     * and it may change views. It decides by tag presence: a reply with <phone> is treated as
     * details, one with only <cg> as "school has not published details yet", and one with neither,
     * including the empty string GetData sends for a null reply, as a server error.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String response = (String) msg.obj;
            if (response.contains("<phone>") || response.contains("<cg>")) {
                // With <cg> and no <phone> there are no details, so the content area and the
                // praise and comment controls are hidden rather than left blank.
                if (!response.contains("<phone>") && response.contains("<cg>")) {
                    mLlLoading.setVisibility(View.GONE);
                    mRl.setVisibility(View.GONE);
                    mTvPraise.setVisibility(View.GONE);
                    mTvNum.setVisibility(View.GONE);
                    Toast.makeText(TrainDetailActivity.this, "培训学校尚未发布详情消息", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A parse failure yields a fresh empty model rather than null, so the getter calls
                // below still run.
                mInfo = analysisDetailData(response);
                if (mInfo.getPic1() != null) {
                    Picasso.with(TrainDetailActivity.this).load(mInfo.getPic1()).placeholder(R.drawable.loading).error(R.drawable.no_pic).into(mImg1);
                }
                if (mInfo.getPic2() != null) {
                    Picasso.with(TrainDetailActivity.this).load(mInfo.getPic2()).placeholder(R.drawable.loading).error(R.drawable.no_pic).into(mImg2);
                }
                if (mInfo.getPic3() != null) {
                    Picasso.with(TrainDetailActivity.this).load(mInfo.getPic3()).placeholder(R.drawable.loading).error(R.drawable.no_pic).into(mImg3);
                }
                if (mInfo.getQr() != null) {
                    Picasso.with(TrainDetailActivity.this).load(mInfo.getQr()).placeholder(R.drawable.loading).error(R.drawable.no_pic).into(mIvCode);
                }
                // Each optional section shows both its label view and its value view only when the
                // model has a value; otherwise both keep whatever visibility they already have.
                if (mInfo.getOffer() != null) {
                    mTvPolicy.setVisibility(View.VISIBLE);
                    mTvOffer.setVisibility(View.VISIBLE);
                    mTvOffer.setText(mInfo.getOffer());
                }
                if (mInfo.getKcmc() != null) {
                    mTvKc.setVisibility(View.VISIBLE);
                    mTvKcmc.setVisibility(View.VISIBLE);
                    mTvKcmc.setText(mInfo.getKcmc());
                }
                if (mInfo.getStumode() != null) {
                    mTvMode.setVisibility(View.VISIBLE);
                    mTvStumode.setVisibility(View.VISIBLE);
                    mTvStumode.setText(mInfo.getStumode());
                }
                if (mInfo.getTpower() != null) {
                    mTvPower.setVisibility(View.VISIBLE);
                    mTvTpowe.setVisibility(View.VISIBLE);
                    mTvTpowe.setText(mInfo.getTpower());
                }
                // Praise, comment count, phone and address are set whether or not they are
                // present; for example, a num of 5 shows 共5条评论.
                mTvPraise.setText(mInfo.getPraise());
                mTvNum.setText("共" + mInfo.getNum() + "条评论");
                mTvPhone.setText(mInfo.getPhone());
                mTvAddress.setText(mInfo.getAddress());
                mLlLoading.setVisibility(View.GONE);
            } else {
                mLlLoading.setVisibility(View.GONE);
                mRl.setVisibility(View.GONE);
                mTvPraise.setVisibility(View.GONE);
                mTvNum.setVisibility(View.GONE);
                Toast.makeText(TrainDetailActivity.this, "服务器返回错误", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Handles the praise reply. The status is the text between the last <cg> and the last </cg>:
     * for "<r><cg>2</cg></r>" it is "2", which shows the repeat-praise message. Codes 0, 1 and 2
     * each show a message, and any other code only hides the loading view.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            if (result.contains("<cg>")) {
                String cg = result.substring(result.lastIndexOf("<cg>") + 4, result.lastIndexOf("</cg>"));
                if (cg.equals("0"))
                {
                    Toast.makeText(TrainDetailActivity.this, "点赞成功"+(mInfo != null ? mInfo.getPraise() : ""), Toast.LENGTH_SHORT).show();
                    // The label shows the praise count from the detail reply plus one; mInfo is
                    // not updated, so the count shown stays one above the loaded value.
                    if (mInfo != null && mInfo.getPraise() != null)
                        mTvPraise.setText(String.valueOf((Integer.parseInt(mInfo.getPraise()) + 1)));
                }
                else if (cg.equals("1"))
                    Toast.makeText(TrainDetailActivity.this, "点赞失败", Toast.LENGTH_SHORT).show();
                else if (cg.equals("2"))
                    Toast.makeText(TrainDetailActivity.this, "不能重复点赞", Toast.LENGTH_SHORT).show();
                mLlLoading.setVisibility(View.GONE);
            } else {
                mLlLoading.setVisibility(View.GONE);
                Toast.makeText(TrainDetailActivity.this, "服务器返回错误", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind looks its views up, and bind must come
        // before the setText on mTvName.
        setContentView(R.layout.activity_train_detail);
        AppManager.getInstance().addActivity(this);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        if (intent!=null){
            // Missing extras leave mName and mId null, and mId is then sent in the request as it
            // stands.
            mName = intent.getStringExtra("name");
            mId = intent.getStringExtra("id");
            mTvName.setText(mName);
        }

        initData();
    }

    private void initData() {
        // The loading view is shown before the thread starts, and each branch of mHandler hides it
        // again.
        mLlLoading.setVisibility(View.VISIBLE);
        new Thread(new GetData()).start();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_num:
                // Opens the comment screen with the same name and id; num is added only once
                // details have loaded. This activity then finishes, which removes it from the back
                // stack.
                Intent intent = new Intent(this, CommtentActivity.class);
                intent.putExtra("name",mName);
                intent.putExtra("id",mId);
                if (mInfo!=null)
                    intent.putExtra("num",mInfo.getNum());
                startActivity(intent);
                finish();
                break;
            case R.id.tv_praise:
                // The account name comes from the userInfo preferences, or "" when no USER_NAME is
                // stored. It is kept in a field because ClickPraise reads it on its own thread, so
                // it must be set before that thread starts.
                spUser = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                userName = spUser.getString("USER_NAME", "");
                if (userName!=null) {
                    mLlLoading.setVisibility(View.VISIBLE);
                    new Thread(new ClickPraise()).start();
                }

                break;
        }
    }

    /**
     * Feeds the whole reply string to a SAX reader with TrainDetailAnalysis as the content handler
     * and returns what that handler collected. Any parser or setup exception is printed and
     * replaced by an empty TrainDetailModel, so the failure path returns a model, not null.
     */
    private TrainDetailModel analysisDetailData(String response) {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        TrainDetailAnalysis trainDetailAnalysis = new TrainDetailAnalysis();
        try {
            SAXParser parser = factory.newSAXParser();
            XMLReader xmlReader = parser.getXMLReader();
            // Do not resolve external entities from the server response; ignore parsers without these features
            try {
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException ignored) {
            }
            xmlReader.setContentHandler(trainDetailAnalysis);
            xmlReader.parse(new InputSource(new StringReader(response)));
        } catch (Exception e) {
            System.out.println("解析数据错误：" + e.getMessage());
            return new TrainDetailModel();
        }
        return trainDetailAnalysis.getData();
    }

    /**
     * opt 1 fetches details for school id mId. A null response is reported as a server error,
     * which hides the loading view.
     */
    private class GetData implements Runnable {

        @Override
        public void run() {
            HashMap<String, String> paramsMap = new HashMap<String, String>();
            // The same mk and bs pair is sent with the praise request; opt 1 is what distinguishes
            // this one.
            paramsMap.put("mk", "174");
            paramsMap.put("bs", AppManager.getDate());
            paramsMap.put("opt","1");
            paramsMap.put("id",mId);
            // Blocks this worker thread until the reply arrives; the result is handed to mHandler
            // instead of touching views here.
            String response = TCPNewSendAndReceive.SendAndReceive(paramsMap);
            if (response != null) {
                Message msg = mHandler.obtainMessage();
                msg.obj = response;
                msg.sendToTarget();
            } else {
                mHandler.obtainMessage(0, "").sendToTarget();
            }
        }
    }

    /**
     * opt 3 sends a praise from account userName for school mId; as with GetData, a null response
     * is reported as a server error, which hides the loading view.
     */
    private class ClickPraise implements Runnable{

        @Override
        public void run() {
            HashMap<String,String> paramsMap = new HashMap<String, String>();
            paramsMap.put("mk","174");
            paramsMap.put("bs",AppManager.getDate());
            paramsMap.put("opt","3");
            // The school is sent under schoolid here, not id as in GetData.
            paramsMap.put("schoolid",mId);
            paramsMap.put("account",userName);
            String response = TCPNewSendAndReceive.SendAndReceive(paramsMap);
            if (response==null || response==null){
                response = "";
            }
            // handler always receives a non-null string, so its contains call can run, and an
            // empty reply lands in its server-error branch.
            Message msg = handler.obtainMessage();
            msg.obj = response;
            msg.sendToTarget();
        }
    }
}
