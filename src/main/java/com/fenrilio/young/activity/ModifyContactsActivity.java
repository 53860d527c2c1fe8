/*
 * Lets the user change the phone number bound to the child chosen in a spinner. onCreate sets up
 * the menu and top bar, wires the buttons and fills the spinner from Tool's child-name list,
 * recording the chosen index in positions. On confirm, onClick checks the fields in a fixed order
 * and then starts ModifyContactsThread. That thread sends a request map through
 * TCPNewSendAndReceive, parses the XML reply with analysisBindingData, and posts the resulting
 * ModifyContactsInfo, or null, to mHandler. The handler turns the reply's hint and result into
 * toasts, and on success stops the NewMessageFlags service and opens MainActivity.
 */
package com.fenrilio.young.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.fenrilio.young.R;
import com.fenrilio.young.analysis.ModifyContactsAnalytical;
import com.fenrilio.young.model.ModifyContactsInfo;
import com.fenrilio.young.network.TCPNewSendAndReceive;
import com.fenrilio.young.service.NewMessageFlags;
import com.fenrilio.young.tool.BaseActivity;
import com.fenrilio.young.tool.MenuHelper;
import com.fenrilio.young.tool.Tool;
import com.fenrilio.young.tool.TopReturn;

import java.io.StringReader;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * 修改手机号
 */
public class ModifyContactsActivity extends BaseActivity implements OnClickListener {

    // spinner选择孩子姓名，学号，卡号，原绑定手机号，现使用手机号，现使用手机号再次输入，密码
    private Spinner spinner_user_name;
    private EditText et_student_id, et_card, et_original_account, et_new_account, et_new_account_confirm, et_passwords;
    // 确认修改手机号按钮，清除数据按钮
    private Button btn_modify_contacts, btn_clear;
    // 头部回退
    private TopReturn topReturn;
    // 菜单栏
    private MenuHelper menuHelper;
    // 上下文
    private Context ctx;
    // 定义选择的初始位置
    private int positions = 0;
    // 孩子姓名和ID列表
    private List<String> childrenUserName, userID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        // The layout is set before initView, because findViewById only finds views in the layout
        // already inflated into this activity.
        setContentView(R.layout.activity_modify_contacts);
        menuHelper = new MenuHelper(this);
        menuHelper.initMenu();
        menuHelper.selectMenuNoAnimation(3);
        topReturn = new TopReturn(this, 6);
        topReturn.initTopReturn();
        // 上下文
        ctx = this;
        // 初始化控件
        initView();
        // 初始化数据
        initData();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        spinner_user_name = (Spinner) findViewById(R.id.spinner_user_name);
        btn_modify_contacts = (Button) findViewById(R.id.btn_modify_contacts);
        btn_clear = (Button) findViewById(R.id.btn_clear);
        et_student_id = (EditText) findViewById(R.id.et_student_id);
        et_card = (EditText) findViewById(R.id.et_card);
        et_original_account = (EditText) findViewById(R.id.et_original_account);
        et_new_account = (EditText) findViewById(R.id.et_new_account);
        et_new_account_confirm = (EditText) findViewById(R.id.et_new_account_confirm);
        et_passwords = (EditText) findViewById(R.id.et_passwords);

        btn_modify_contacts.setOnClickListener(this);
        btn_clear.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // 取出孩子姓名和ID
        childrenUserName = Tool.getChildrenUserName(ctx);
        // ModifyContactsThread uses the spinner position as an index into userID, so userID must
        // be in the same order as childrenUserName and at least as long; positions starts at 0, so
        // the first child is used until another is picked.
        userID = Tool.getUserID(ctx);
        // 第一个参数是上下文，第二个参数是每个子项布局的资源ID，第三个是文本控件ID，第四个是要适配的数据
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx, R.layout.list_spinner_home, R.id.tv_home_spinner,
                childrenUserName);
        // 设置适配器
        spinner_user_name.setAdapter(adapter);

        spinner_user_name.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // 记录选中的子女位置
                positions = position;
                // A duration of 0 is the value of Toast.LENGTH_SHORT.
                Toast.makeText(ctx, parent.getItemAtPosition(position).toString(), 0).show();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * 控件点击监听
     */
    @Override
    public void onClick(View v) {
        // The confirm branch stops at the first failing check and marks only that field. The
        // network check comes first, so an offline tap shows a toast and leaves the fields
        // unmarked. Emptiness is tested on trimmed text, but the later comparisons use the raw
        // text. For example, original "13800000000" with new "13800000000" fails the same-number
        // check, but " 13800000000" with a leading space passes it and then has to pass
        // isMobileNO.
        switch (v.getId()) {
            // 确认修改手机号
            case R.id.btn_modify_contacts:
                // 取出原绑定手机号和现手机号
                String original_phone = et_original_account.getText().toString();
                String new_phone = et_new_account.getText().toString();
                String new_phone_confirm = et_new_account_confirm.getText().toString();
                String pd = et_passwords.getText().toString();
                if (!new Tool().isNetworkAvailable(this)) {
                    Toast.makeText(ctx, "您的网络未打开！", Toast.LENGTH_SHORT).show();
                } else if (original_phone.trim().equals("")) {
                    et_original_account.setError("原账号不能为空！");
                } else if (new_phone.trim().equals("")) {
                    et_new_account.setError("新账号不能为空！");
                } else if (new_phone_confirm.trim().equals("")) {
                    et_new_account_confirm.setError("新账号确认不能为空！");
                } else if (pd.trim().equals("")) {
                    et_passwords.setError("密码不能为空！");
                } else if (original_phone.equals(new_phone)) {
                    et_new_account.setError("新账号不能和原账号相同！");
                } else if (!Tool.isMobileNO(new_phone)) {
                    et_new_account.setError("您的填写的新账号不是手机号！");
                } else if (!new_phone.equals(new_phone_confirm)) {
                    et_new_account_confirm.setError("两次输入的新账号不同！");
                } else {
                    // Errors left on the fields by an earlier failed attempt are cleared only
                    // here, when all checks pass.
                    et_original_account.setError(null);
                    et_new_account.setError(null);
                    et_new_account_confirm.setError(null);
                    et_passwords.setError(null);
                    // 开启修改手机号线程
                    new Thread(new ModifyContactsThread()).start();
                }
                break;
            // 清除填写内容
            case R.id.btn_clear:
                clear();
                break;
        }
    }

    /**
     * 清除填写内容
     */
    private void clear() {
        // setText(null) empties each field; the spinner keeps its selection.
        et_student_id.setText(null);
        et_card.setText(null);
        et_original_account.setText(null);
        et_new_account.setText(null);
        et_new_account_confirm.setText(null);
        et_passwords.setText(null);
    }

    /**
     * 修改手机号线程
     */
    class ModifyContactsThread implements Runnable {
        @Override
        public void run() {
            // obtainMessage binds the message to mHandler, so sendToTarget delivers it to
            // handleMessage on the thread that created the handler (the UI thread that built this
            // activity), where toasts and view changes are allowed.
            Message message = mHandler.obtainMessage();
            HashMap<String, String> userInfo = new HashMap<String, String>();
            // The map keys are the server's field names. The view texts are read here on the
            // worker thread when it runs, not when the button was tapped.
            userInfo.put("mk", "101");
            // 孩子的ID
            userInfo.put("xsid", userID.get(positions));
            // 原账号
            userInfo.put("zh", et_original_account.getText().toString());
            // 新账号
            userInfo.put("nzh", et_new_account.getText().toString());
            // 密码
            userInfo.put("mm", et_passwords.getText().toString());
            // 传入日期
            userInfo.put("bs", AppManager.getDate());
            String reply;
            try {
                reply = TCPNewSendAndReceive.SendAndReceive(userInfo);
                // A null reply, a thrown exception, or a parse failure in analysisBindingData all
                // leave obj as null, which the handler reports as an empty reply.
                if (reply != null) {
                    message.obj = analysisBindingData(reply);
                } else {
                    message.obj = null;
                }
            } catch (Exception e) {
                message.obj = null;
                e.printStackTrace();
            }
            message.sendToTarget();
        }
    }

    /**
     * 修改手机号消息处理，服务器返回的数据
     * result:0修改成功，1账号或密码错误，其他为填写数据错误；hint为yes表示新账号已存在
     */
    Handler mHandler = new Handler() {
        // The hint is checked before the result, so a hint of "yes" shows the number-taken toast
        // even if the result is "0". Next, a null result gives the data-error toast. A result of
        // "0" clears the form and logs out, "1" reports wrong account or password, and any other
        // value gives the bad-input toast. Exceptions thrown here, such as a failed cast of obj,
        // are caught and only printed.
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.obj == null) {
                    Toast.makeText(ctx, "返回为空，请重试", Toast.LENGTH_SHORT).show();
                } else {
                    ModifyContactsInfo bindingInfo = (ModifyContactsInfo) msg.obj;
                    if (bindingInfo.getHint() != null && bindingInfo.getHint().equals("yes")) {
                        Toast.makeText(ctx, "新账号已存在，请换一个新账号", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (bindingInfo.getResult() == null) {
                        Toast.makeText(ctx, "数据错误，请重试", Toast.LENGTH_SHORT).show();
                    } else {
                        if (bindingInfo.getResult().equals("0")) {
                            clear();
                            Toast.makeText(ctx, "修改成功，请您重新登录！", Toast.LENGTH_SHORT).show();
                            // The static flags are set before the service is stopped and
                            // MainActivity is started, so code that reads them afterwards sees the
                            // exit state.
                            MainActivity.isExit = true;
                            NewMessageFlags.Heartbeat = false;
                            NewMessageFlags.push = false;
                            stopService(new Intent(ModifyContactsActivity.this, NewMessageFlags.class));
                            startActivity(new Intent(ModifyContactsActivity.this, MainActivity.class));
                            return;
                        } else if (bindingInfo.getResult().equals("1")) {
                            Toast.makeText(ctx, "账号或密码错误，请您确认后重试", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ctx, "填写数据错误，请检查后重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 获取修改手机号返回的数据
     */
    private ModifyContactsInfo analysisBindingData(String str) {
        // The reply is parsed as XML by SAX into ModifyContactsAnalytical, and its getData result
        // is returned. Any parser setup or parse exception returns null instead. Turning off the
        // external entity features is attempted first, and a SAXException from a parser that does
        // not recognise them is ignored.
        SAXParserFactory spf = SAXParserFactory.newInstance();
        ModifyContactsAnalytical bindingAnalytical = new ModifyContactsAnalytical();
        SAXParser sp;
        try {
            sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // 不加载外部实体
            try {
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException ignored) {
                // 解析器不支持时保持默认设置
            }
            xr.setContentHandler(bindingAnalytical);
            xr.parse(new InputSource(new StringReader(str)));
        } catch (Exception e) {
            System.out.println("解析数据错误：" + e.getMessage());
            return null;
        }
        return bindingAnalytical.getData();
    }
}
