/*
 * Lets a parent submit a leave request for one linked child, with start and end times and a
 * reason. Tapping a time field opens the DateTimePickDialogUtil picker for that field. The confirm
 * button checks that all three inputs are filled and that the end is after the start, then starts
 * CommentSeeThread and shows ll_loading. The thread sends the request as module 9 and posts the
 * text of the reply's qjjg element to CommentSeeHandler, which reports the result and hides
 * ll_loading. ll_loading's visibility also serves as the busy flag that blocks a second submit
 * while one is pending.
 */
package com.fenrilio.young.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrilio.young.R;
import com.fenrilio.young.network.TCPNewSendAndReceive;
import com.fenrilio.young.tool.BaseActivity;
import com.fenrilio.young.tool.DateTimePickDialogUtil;
import com.fenrilio.young.tool.Tool;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 上传请假
 * 
 */
public class OnLeaveActivity extends BaseActivity implements View.OnClickListener
{
    // 返回
    private TextView tv_return;
    // 下拉列表
    private Spinner spinner_user;
    // 开始时间
    private EditText startDate;
    // 终止时间
    private EditText endDate;
    // 请假理由
    private EditText et_leave_reason;
    // 确定
    private Button btn_determine;
    // 儿童列表
    private List<String> childrenUserName;
    // 加载图条
    private LinearLayout ll_loading;
    // 定义对话框
    private DateTimePickDialogUtil dateTimePicKDialog;
    /**
     * Current time formatted as yyyy-MM-dd HH:mm, the same pattern the confirm handler parses; it
     * seeds the picker.
     */
    private String initDateTime;
    private Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 添加到Activity栈中
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_on_leave);
        ctx = this;
        // 初始化控件
        initView();
        // 加载数据
        initData();
    }

    /**
     * 加载数据
     */
    private void initData()
    {
        // 获取关联孩子名字
        childrenUserName = Tool.getChildrenUserName(ctx);
        // With no linked child the spinner gets no adapter, so a later submit finds no selected
        // item; the exception this raises in the thread is caught, and the handler shows the
        // network message.
        if (childrenUserName != null && childrenUserName.size() > 0)
        {
            ArrayAdapter<String> ap = new ArrayAdapter<String>(ctx, R.layout.list_spinner_home, R.id.tv_home_spinner, childrenUserName);
            spinner_user.setAdapter(ap);
        }
        else
        {
            Toast.makeText(ctx, "您没有绑定孩子", Toast.LENGTH_SHORT).show();
        }

        initDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis()));
        dateTimePicKDialog = new DateTimePickDialogUtil(OnLeaveActivity.this, initDateTime);
    }

    /**
     * 初始化控件
     */
    private void initView()
    {
        // 下拉列表
        spinner_user = (Spinner) findViewById(R.id.spinner_user);
        // 开始时间
        startDate = (EditText) findViewById(R.id.et_start_time);
        // 终止时间
        endDate = (EditText) findViewById(R.id.et_end_time);
        // 请假理由
        et_leave_reason = (EditText) findViewById(R.id.et_leave_reason);
        // 确认
        btn_determine = (Button) findViewById(R.id.btn_determine);
        ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
        // 创建监听事件
        tv_return = (TextView) findViewById(R.id.tv_return);
        tv_return.setOnClickListener(this);
        btn_determine.setOnClickListener(this);
        startDate.setOnClickListener(this);
        endDate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {

        switch (v.getId())
        {
        case R.id.et_start_time:
            dateTimePicKDialog.dateTimePicKDialog(startDate);
            break;
        case R.id.et_end_time:
            dateTimePicKDialog.dateTimePicKDialog(endDate);
            break;
        case R.id.tv_return:
            // Opens LeaveSeeActivity without finishing this screen.
            startActivity(new Intent(OnLeaveActivity.this, LeaveSeeActivity.class));
            break;
        case R.id.btn_determine:
            try
            {
                // Submits only when the loading bar is hidden, so taps while a request is pending
                // do nothing.
                if (ll_loading.getVisibility() == View.GONE)
                {
                    // 得到开始时间
                    String start_time = startDate.getText().toString();
                    // 得到终止时间
                    String end_time = endDate.getText().toString();
                    // 判断是否为空
                    if (start_time == null || start_time.length() == 0 || start_time.trim().equals(""))
                    {
                        Toast.makeText(ctx, "请假开始时间没填哦。", Toast.LENGTH_SHORT).show();
                    }
                    else if (end_time == null || end_time.length() == 0 || end_time.trim().equals(""))
                    {
                        Toast.makeText(ctx, "请假结束时间没填哦。", Toast.LENGTH_SHORT).show();
                    }
                    else if (et_leave_reason.getText().toString() == null || et_leave_reason.getText().toString().trim().equals(""))
                    {
                        Toast.makeText(ctx, "请假理由没填哦。", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        //到这里说明请假时间、结束时间、和理由都通过了非空验证，接下来要验证开始时间是否小于结束时间
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm"); 
                        // These local Date variables shadow the EditText fields only inside this
                        // block. Text that does not fit yyyy-MM-dd HH:mm makes parse throw, and
                        // the outer catch turns that into the conversion-failed toast.
                        Date startDate= df.parse(start_time);//定义起始日期  
                        Date endDate= df.parse(end_time);//定义结束日期  
                        long endTime = endDate.getTime();
                        long startTime = startDate.getTime();
                        // The end must be strictly later, so equal times are rejected as well.
                        if (endTime > startTime)
                        {
                            new Thread(new CommentSeeThread()).start();
                            ll_loading.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            Toast.makeText(ctx, "结束时间要大于开始时间哦。", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Toast.makeText(ctx, "转换失败，请重试", Toast.LENGTH_SHORT).show();
            }
            break;
        default:
            break;
        }
    }

    /**
     * 网络
     */
    class CommentSeeThread implements Runnable
    {
        @Override
        public void run()
        {
            // The message is obtained before the try block, so each run sends exactly one message,
            // with obj null on any failure.
            Message msg = CommentSeeHandler.obtainMessage();
            try
            {
                // 结果
                String ss = null;
                // 根据选择的孩子名字取到相应的ID
                String ID = AppManager.getID(spinner_user.getSelectedItem().toString(), ctx);
                // Fields sent: mk is module 9, bs comes from AppManager.getDate, lx is fixed at 1
                // and gx at 0, xsid is the ID found for the selected child name, and the two time
                // strings and the reason go in as typed.
                HashMap<String, String> hm = new HashMap<String, String>();
                // 模块号
                hm.put("mk", "9");
                // 日期
                hm.put("bs", AppManager.getDate());
                hm.put("lx", "1");
                hm.put("gx", "0");
                // userID
                hm.put("xsid", ID);
                // 请假开始时间
                hm.put("qjkssj", startDate.getText().toString());
                // 请假结束时间
                hm.put("qjjssj", endDate.getText().toString());
                // 请假理由
                hm.put("nr", et_leave_reason.getText().toString());
                try
                {
                    // 获取网络数据
                    ss = TCPNewSendAndReceive.SendAndReceive(hm);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // Only the text between the last <qjjg> and the last </qjjg> is kept; 6 is the
                // length of <qjjg>. If the closing tag is missing, substring receives an end of -1
                // and throws, and the catch sends null instead.
                if (ss != null)
                {
                    //取出请假结果
                    msg.obj = ss.substring(ss.lastIndexOf("<qjjg>") + 6, ss.lastIndexOf("</qjjg>"));
                }
                else
                {
                    //网络请求失败
                    msg.obj = null;
                }
            }
            catch (Exception e)
            {
                msg.obj = null;
                e.printStackTrace();
            }
            msg.sendToTarget();
        }
    }

    /**
     * 请假网络请求结果handler
     */
    Handler CommentSeeHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            try
            {
                // null covers both a failed request and a reply that could not be read.
                if (msg.obj == null)
                {
                    Toast.makeText(ctx, "网络差，请稍后重试", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    //进入这里，说明网络请求成功，接下来开始判断保存是否成功
                    String status = (String) msg.obj;
                    if (status != null && !status.trim().equals(""))
                    {
                        // Only the exact text 成功 counts as success and opens LeaveSeeActivity; any
                        // other non-blank status just hides the loading bar without a message.
                        if (status.equals("成功"))
                        {
                            Toast.makeText(ctx, "请假成功，等待答复", Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(ctx, LeaveSeeActivity.class));
                        }
                    }
                    else
                    {
                        Toast.makeText(ctx, "网络差，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            //关闭加载图条进度条
            ll_loading.setVisibility(View.GONE);
        }
    };
}
