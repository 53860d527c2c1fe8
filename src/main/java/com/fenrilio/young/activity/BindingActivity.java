/*
 * Lets a user view, bind and unbind card or device numbers for a selected child through a TCP
 * request and reply. Choosing a child in spinner_user_name runs GetBinding on a worker thread,
 * which sends the request, parses the XML reply into BindingInfo entries and posts them to
 * getBindingHandler, which replaces mList. The bind button checks the number against the chosen
 * product, and a long press on an entry confirms an unbind; both run BindingThread, whose result
 * code reaches releaseHandler, which edits mList in place. xg, have, productNumber and
 * itemLongClick are set on the UI thread before a BindingThread starts and are read back when its
 * reply is handled.
 */
package com.fenrilio.young.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrilio.young.R;
import com.fenrilio.young.analysis.GetBindingInfoAnalytical;
import com.fenrilio.young.model.BindingInfo;
import com.fenrilio.young.network.TCPNewSendAndReceive;
import com.fenrilio.young.tool.BaseActivity;
import com.fenrilio.young.tool.MenuHelper;
import com.fenrilio.young.tool.Tool;
import com.fenrilio.young.tool.TopReturn;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class BindingActivity extends BaseActivity implements View.OnClickListener {
	// have 为 1000 表示列表中没有可替换的条目
	private int have = 1000, productNumber = 0;
	private Context ctx;
	private MenuHelper menuHelper;
	private LinearLayout ll_menu;
	private ListView lv_binding;
	private Spinner spinner_product, spinner_user_name;
	private Button btn_binding;
	private EditText et_numbers;
	private ImageView iv_scan;
	/**
	 * "0" for a bind and "1" for an unbind; it is sent with the request and also decides which
	 * toast and list edit releaseHandler applies, so it must be set before the thread starts.
	 */
	private String xg = "0";
	private List<String> mProductList = new ArrayList<String>();
	/**
	 * Backing list for lv_binding through BindingAdapter; getBindingHandler replaces it, and
	 * releaseHandler edits it in place.
	 */
	private List<BindingInfo> mList = new ArrayList<BindingInfo>();
	private BindingAdapter mAdpater = new BindingAdapter();
	private TopReturn topReturn;
	private View view_interval;
	/**
	 * Position of the entry being unbound; releaseHandler removes that index when the reply
	 * reports success.
	 */
	private int itemLongClick = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binding);
		
		AppManager.getInstance().addActivity(this);
		menuHelper = new MenuHelper(BindingActivity.this);
		menuHelper.initMenu();
		menuHelper.selectMenuNoAnimation(3);
		// 为顶部TopReturn样式的赋值并初始化
		topReturn = new TopReturn(this, 3);
		topReturn.initTopReturn();
		
		// ctx must be set before initData, whose adapters, toasts and listeners use it.
		ctx = this;
		initView();
		initData();
	}

	// Spinner绑定学生信息
	private void initData() {
		// 为Spinner装填适配器
		mProductList.add("智能电子学生证");
		mProductList.add("学生考勤卡");
		mProductList.add("接送卡");
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(ctx,
				R.layout.item_spinner_binding, R.id.tv_home_spinner, mProductList);
		spinner_product.setAdapter(spinnerAdapter);
		// Android also reports the initial selection once the spinner is laid out, so
		// DialogPhotoActivity opens when the screen first shows as well as on each later choice.
		spinner_product.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Intent intent = new Intent(ctx, DialogPhotoActivity.class);

				if (arg2 == 0) {
					intent.putExtra("position", 0);
				} else if (arg2 == 1) {
					intent.putExtra("position", 1);
				} else if (arg2 == 2) {
					intent.putExtra("position", 2);
				}
				startActivity(intent);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// childrenUserName and userID are read as parallel lists: the name at spinner position i
		// is fetched with the id at index i.
		final List<String> childrenUserName = Tool.getChildrenUserName(ctx);
		final List<String> userID = Tool.getUserID(ctx);
		ArrayAdapter<String> spinnerUserNameAdapter = new ArrayAdapter<String>(
				ctx, R.layout.list_spinner_home, R.id.tv_home_spinner,
				childrenUserName);
		spinner_user_name.setAdapter(spinnerUserNameAdapter);
		spinner_user_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Toast.makeText(ctx, childrenUserName.get(position),
						Toast.LENGTH_SHORT).show();
				// Each selection, including the initial one, starts a fresh fetch of that child's
				// bindings, and the reply is handled in getBindingHandler.
				new Thread(new GetBinding(userID.get(position))).start();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		lv_binding.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				AlertDialog.Builder ad = new AlertDialog.Builder(ctx);
				ad.setCancelable(false);
				ad.setTitle("是否取消绑定？");
				ad.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// xg and itemLongClick are stored before the thread starts because
						// releaseHandler reads them when the reply arrives; the role type is
						// prefixed with "0", so 9 is sent as "09".
						xg = "1";
						itemLongClick = position;
						new Thread(new BindingThread("0"
								+ mList.get(position).getRoletype(), mList
								.get(position).getRFID())).start();
					}
				});
				ad.setNeutralButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				ad.show();
				return false;
			}
		});
	}

	// 初始化显示控件
	private void initView() {
		spinner_product = (Spinner) this
				.findViewById(R.id.spinner_product_one);
		btn_binding = (Button) this.findViewById(R.id.btn_binding_one);
		et_numbers = (EditText) this.findViewById(R.id.et_numbers_one);
		iv_scan = (ImageView) this.findViewById(R.id.iv_scan_one);
		spinner_user_name = (Spinner) this.findViewById(R.id.spinner_user_name);
		lv_binding = (ListView) this.findViewById(R.id.lv_binding);
		view_interval = this.findViewById(R.id.view_interval);
		ll_menu = (LinearLayout) this.findViewById(R.id.ll_menu);
		btn_binding.setOnClickListener(this);
		iv_scan.setOnClickListener(this);

		// 让按钮与输入框左右对齐，文字居中
		btn_binding.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// This listener runs on every global layout pass, so after any relayout
						// the button is stretched again to the edit text's left and right edges.
						btn_binding.layout(et_numbers.getLeft(),
								btn_binding.getTop(), et_numbers.getRight(),
								btn_binding.getBottom());
						btn_binding.setGravity(Gravity.CENTER);
					}
				});

		final LinearLayout myLayout = (LinearLayout) this
				.findViewById(R.id.ll_whole_layout);
		myLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						final Rect r = new Rect();
						myLayout.getWindowVisibleDisplayFrame(r);
						final View rootview = myLayout.getRootView();
						final int height = rootview.getHeight();
						// The visible frame shrinks when the soft keyboard is open; a gap above
						// 100 dp (more than the status bar alone) is treated as the keyboard being
						// up, and the bottom menu is hidden.
						final int diff = height - (r.bottom - r.top);
						if (diff > 100 * getResources().getDisplayMetrics().density) { // 输入法弹出
							ll_menu.setVisibility(View.GONE);
						} else {
							ll_menu.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	// 绑定按钮事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_binding_one:
			// Resetting xg and have on each press keeps an earlier unbind or replacement from
			// carrying into this request.
			xg = "0";
			have = 1000;
			String stringnumbers = et_numbers.getText().toString();
			String itemProduct = spinner_product.getSelectedItem().toString();
			// Whitespace-only input counts as empty, but a non-blank number is sent untrimmed, so
			// spaces count toward the length checks below.
			if (stringnumbers == null || stringnumbers.trim().equals("")) {
				Toast.makeText(ctx, "请填写设备号，或扫描条形码", Toast.LENGTH_SHORT)
						.show();
			} else {
				// Each product fixes both the role type sent and the required length: 15
				// characters for type 9 and 10 for types 0 and 6; a wrong length returns before
				// any request.
				if (itemProduct.equals("智能电子学生证")) {
					productNumber = 9;
					if (stringnumbers.length() != 15) {
						Toast.makeText(ctx, "设备号错误，请检查后填写",
								Toast.LENGTH_SHORT).show();
						return;
					}
				} else if (itemProduct.equals("学生考勤卡")) {
					productNumber = 0;
					if (stringnumbers.length() != 10) {
						Toast.makeText(ctx, "设备号为十位，不足前面补0", Toast.LENGTH_SHORT)
								.show();
						return;
					}
				} else if (itemProduct.equals("接送卡")) {
					productNumber = 6;
					if (stringnumbers.length() != 10) {
						Toast.makeText(ctx, "设备号为十位，不足前面补0", Toast.LENGTH_SHORT)
								.show();
						return;
					}
				}
				boolean b = false;
				// After this loop have holds the index of the child's card of the same product,
				// which a success replaces; 接送卡 are never replaced, a child may have several.
				for (int i = 0; i < mList.size(); i++) {
					if (mList.get(i).getRFID().equals(stringnumbers)) {
						b = true;
					}
					if (productNumber != 6 && mList.get(i).getRoletype() == productNumber) {
						have = i;
					}
				}
				if (b) {
					Toast.makeText(ctx, "此卡号已绑定", Toast.LENGTH_SHORT).show();
				} else {
					new Thread(new BindingThread("0" + productNumber,
							stringnumbers)).start();
				}
			}
			break;
		case R.id.iv_scan_one:
			Scan();
			break;
		}
	}

	private static final int SCANNIN_GREQUEST_CODE = 1;

	/**
	 * The capture screen's reply comes back to onActivityResult under SCANNIN_GREQUEST_CODE.
	 */
	private void Scan() {
		Intent openCameraIntent = new Intent(ctx, MipcaActivityCapture.class);
		openCameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(openCameraIntent, SCANNIN_GREQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			// A cancelled scan leaves the field unchanged; a scanned value is not checked here,
			// only when the bind button is pressed.
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String result = bundle.getString("result");
				et_numbers.setText(result);
				Editable ea = et_numbers.getText();
				et_numbers.setSelection(ea.length());

			}
			break;
		}
	}

	// 解析绑定XML数据
	private List<BindingInfo> analysisBindingData(String result) {
		// Runs on GetBinding's worker thread and returns null on any parser error, which
		// getBindingHandler reports as a data error.
		SAXParserFactory factory = SAXParserFactory.newInstance();
		GetBindingInfoAnalytical handle = new GetBindingInfoAnalytical();
		try {
			XMLReader xmlReader = factory.newSAXParser().getXMLReader();
			// 不加载外部实体
			xmlReader.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					// Every external entity resolves to an empty reader, so no external DTD or
					// entity is fetched while parsing.
					return new InputSource(new StringReader(""));
				}
			});
			xmlReader.setContentHandler(handle);
			xmlReader.parse(new InputSource(new StringReader(result)));
		} catch (Exception e) {
			System.out.println("解析数据错误：" + e.getMessage());
			return null;
		}
		return handle.getResult();
	}

	/**
	 * Created during field initialisation on the UI thread, so handleMessage runs on the main
	 * thread even though GetBinding posts from a worker.
	 */
	Handler getBindingHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				@SuppressWarnings("unchecked")
				List<BindingInfo> mResult = (List<BindingInfo>) msg.obj;
				// A null list means either no reply came back or the reply could not be parsed.
				if (mResult == null) {
					Toast.makeText(ctx, "数据错误，请重新进入", Toast.LENGTH_SHORT)
							.show();
				} else {
					// The list is replaced on every result, so an empty result leaves
					// no previous child's entries in mList while hidden.
					mList = mResult;
					if (mResult.size() != 0) {
						lv_binding.setVisibility(View.VISIBLE);
						view_interval.setVisibility(View.VISIBLE);
						// Setting the adapter again makes the list draw from the new mList.
						lv_binding.setAdapter(mAdpater);
					} else {
						view_interval.setVisibility(View.GONE);
						lv_binding.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Handles BindingThread's arg1: 0 as success, 1 as already bound, 1000 when no reply was
	 * received and 1001 when the request parameters could not be built; any other value from
	 * Tool.analysisData goes to default.
	 */
	Handler releaseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int result2 = msg.arg1;
			switch (result2) {
			case 0:
				if (xg.equals("1")) {
					Toast.makeText(ctx, "解绑成功", Toast.LENGTH_SHORT).show();
					// Removes by the position saved when the unbind was confirmed.
					mList.remove(itemLongClick);
					if (mList.size() != 0) {
						lv_binding.setVisibility(View.VISIBLE);
						view_interval.setVisibility(View.VISIBLE);
						mAdpater.notifyDataSetChanged();
					} else {
						view_interval.setVisibility(View.GONE);
						lv_binding.setVisibility(View.GONE);
					}
				} else {
					Toast.makeText(ctx, "绑定成功", Toast.LENGTH_SHORT).show();
					// have was set in onClick: a valid index replaces that entry's RFID, and 1000
					// appends a new entry typed with productNumber. The RFID is read back from
					// et_numbers when the reply arrives, before the field is cleared below.
					if (have != 1000) {
						mList.get(have).setRFID(et_numbers.getText().toString());
					} else {
						BindingInfo info = new BindingInfo();
						info.setRoletype(productNumber);
						info.setRFID(et_numbers.getText().toString());
						mList.add(info);
					}
					lv_binding.setVisibility(View.VISIBLE);
					view_interval.setVisibility(View.VISIBLE);
					lv_binding.setAdapter(mAdpater);
					et_numbers.setText(null);
				}
				break;
			case 1:
				Toast.makeText(ctx, "此卡号已经绑定", Toast.LENGTH_SHORT).show();
				break;
			case 1000:
				if (xg.equals("1")) {
					Toast.makeText(ctx, "解绑错误，请重试", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ctx, "绑定错误，请重试", Toast.LENGTH_SHORT).show();
				}
				break;

			case 1001:
				Toast.makeText(ctx, "数据错误，请重试", Toast.LENGTH_SHORT).show();
				break;

			default:
				Toast.makeText(ctx, "返回数据错误，请重试", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Reads mList through the outer field on every call, so it follows both replacement of the
	 * list and in-place edits.
	 */
	class BindingAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int arg0, View arg1, ViewGroup arg2) {
			try {
				final BindingInfo m = mList.get(arg0);
				// A recycled row is reused, and only its two text views are rewritten.
				if (arg1 == null)
					arg1 = LayoutInflater.from(ctx).inflate(
							R.layout.item_binding, null);
				TextView product = (TextView) arg1.findViewById(R.id.tv_product);
				TextView FRID = (TextView) arg1.findViewById(R.id.tv_FRID);

				FRID.setText(m.getRFID());
				// Labels cover role types 0 to 7 and 9; this screen only creates 0, 6 and 9, but
				// fetched entries can carry the others.
				if (m.getRoletype() == 0) {
					product.setText("学生考勤卡");
				} else if (m.getRoletype() == 1) {
					product.setText("教师考勤卡");
				} else if (m.getRoletype() == 2) {
					product.setText("校车考勤卡");
				} else if (m.getRoletype() == 3) {
					product.setText("乘车卡");
				} else if (m.getRoletype() == 4) {
					product.setText("车辆卡");
				} else if (m.getRoletype() == 5) {
					product.setText("定位卡");
				} else if (m.getRoletype() == 6) {
					product.setText("接送卡");
				} else if (m.getRoletype() == 7) {
					product.setText("培训卡");
				} else if (m.getRoletype() == 9) {
					product.setText("智能电子学生证");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return arg1;
		}

	}

	/**
	 * Sends one bind or unbind request off the UI thread and always posts exactly one message to
	 * releaseHandler.
	 */
	class BindingThread implements Runnable {
		String rfid;
		String roletype;

		public BindingThread(String roletype, String rfid) {
			this.roletype = roletype;
			this.rfid = rfid;
		}

		@Override
		public void run() {
			Message mm = releaseHandler.obtainMessage();
			HashMap<String, String> param = new HashMap<String, String>();
			try {
				// Any exception while building the map, such as one from AppManager.getID, sends
				// code 1001 without a network call.
				param.put("mk", "90");
				param.put("xsid", AppManager.getID(spinner_user_name
						.getSelectedItem().toString(), ctx));
				// xg is read when the thread runs, not when it was created.
				param.put("xg", xg);
				param.put("bs", AppManager.getDate());
				param.put("type", roletype);
				param.put("rfid", rfid);

			} catch (Exception e) {
				mm.arg1 = 1001;
				mm.sendToTarget();
				return;
			}
			String result = null;
			try {
				// A send failure leaves result null, which becomes code 1000 below.
				result = TCPNewSendAndReceive.SendAndReceive(param);

			} catch (Exception e) {
				e.printStackTrace();
			}

			if (result != null) {
				// Tool.analysisData turns the reply text into the numeric code that releaseHandler
				// switches on.
				mm.arg1 = Tool.analysisData(result);
			} else {
				mm.arg1 = 1000;
			}
			mm.sendToTarget();
		}

	}

	/**
	 * Fetches the bindings for one child id, taken from userID at the selected spinner position.
	 */
	class GetBinding implements Runnable {
		String id = "";

		public GetBinding(String id) {
			this.id = id;
		}

		@Override
		public void run() {
			Message message = getBindingHandler.obtainMessage();
			try {
				String xmldata = null;
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("mk", "91");
				param.put("xsid", id);
				param.put("bs", AppManager.getDate());
				try {
					xmldata = TCPNewSendAndReceive.SendAndReceive(param);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (xmldata != null) {
					// A parse failure also yields null here, so the handler cannot tell it apart
					// from a missing reply.
					message.obj = analysisBindingData(xmldata);
				} else {
					message.obj = null;
				}
			} catch (Exception e) {
				message.obj = null;
				e.printStackTrace();
			}

			// Every path reaches this line, so each fetch posts exactly one message.
			message.sendToTarget();
		}

	}

}
