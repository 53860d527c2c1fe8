/*
 * Fetches the current group's member list from the server on a worker thread and shows it as an
 * expandable list grouped by role. GetMembers sends the request with the group and user values
 * held in static fields of GroupChatActivity, and analysisData turns the XML reply into
 * MailListInfo entries with a SAX parser. The resulting list, or null, is passed to mHandler on
 * the main thread. mHandler counts the roles, sizes the parallel arrays groupMembers, membersID
 * and groupJurisdictionName, fills them, and only then attaches MembersAdapter, which reads those
 * arrays directly.
 */
package com.fenrilio.young.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrilio.young.R;
import com.fenrilio.young.analysis.GroupMembersAnalysis;
import com.fenrilio.young.model.MailListInfo;
import com.fenrilio.young.network.TCPNewSendAndReceive;
import com.fenrilio.young.tool.BaseActivity;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * @description 群成员
 */
public class GroupMembersActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_top_return;
	private ExpandableListView elv_members;
	/**
	 * Created when the activity is built but attached to the list only after the arrays it reads
	 * have been filled.
	 */
	private MembersAdapter membersAdapter = new MembersAdapter();
	private Context ctx;

	/**
	 * Parallel arrays: groupMembers[g][c] holds a name and membersID[g][c] the matching user id,
	 * and groupJurisdictionName[g] holds the header text for group g. Group 0 is the owner,
	 * followed by administrators and/or common members as present. All three stay null until
	 * mHandler receives a non-empty list.
	 */
	private String[][] groupMembers;
	private String[][] membersID;
	private String[] groupJurisdictionName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_members);
		AppManager.getInstance().addActivity(this);
		ctx = this;
		initView();
		// The network call cannot run on the main thread, so it runs here and its result comes
		// back through mHandler.
		new Thread(new GetMembers()).start();
	}

	private void initView() {
		tv_top_return = (TextView) findViewById(R.id.tv_top_return);
		elv_members = (ExpandableListView) findViewById(R.id.elv_members);

		tv_top_return.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_top_return:
			// Opens the settings screen as a new activity instead of finishing this one.
			startActivity(new Intent(ctx, GroupSetingActivity.class));
			break;

		default:
			break;
		}
	}

	/**
	 * Every method indexes the activity's arrays without null checks, so attaching this adapter
	 * before mHandler has built them would throw NullPointerException.
	 */
	class MembersAdapter extends BaseExpandableListAdapter {

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return groupMembers[groupPosition][childPosition];
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain positions, which matches hasStableIds returning false.
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// Each call inflates a new row and ignores convertView, and the holder is only a local
			// that is never stored on the view.
			ViewHolder holder = new ViewHolder();
			View v = LayoutInflater.from(ctx).inflate(
					R.layout.item_members_child, null);
			holder.tv_name = (TextView) v.findViewById(R.id.tv_name);
			holder.tv_name.setText(groupMembers[groupPosition][childPosition]);
			return v;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return groupMembers[groupPosition].length;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupMembers[groupPosition];
		}

		@Override
		public int getGroupCount() {
			return groupMembers.length;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			View v = LayoutInflater.from(ctx).inflate(
					R.layout.item_members_group, null);
			holder.tv_jurisdiction = (TextView) v
					.findViewById(R.id.tv_jurisdiction);
			holder.tv_jurisdiction.setText(groupJurisdictionName[groupPosition]);
			return v;
		}

	}

	/**
	 * Returning false reports every child click as not handled.
	 */
	class ClickListView implements ExpandableListView.OnChildClickListener {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {

			return false;
		}
	}

	class ViewHolder {
		TextView tv_name;
		TextView tv_jurisdiction;
	}

	class GetMembers implements Runnable {

		@Override
		public void run() {
			// Obtaining the message from mHandler targets it, so sendToTarget delivers it to the
			// main thread.
			Message msg = mHandler.obtainMessage();
			HashMap<String, String> hashmap = new HashMap<String, String>();
			hashmap.put("mk", "58");
			hashmap.put("xsid", GroupChatActivity.xsid);
			hashmap.put("xsxm", GroupChatActivity.xsxm);
			hashmap.put("gid", GroupChatActivity.tempGroupID);
			hashmap.put("bs", AppManager.getDate());

			String receiverMessage = null;
			// A failed send or receive is only printed and leaves receiverMessage null, which the
			// handler reports as empty data.
			try {
				receiverMessage = TCPNewSendAndReceive.SendAndReceive(hashmap);
			} catch (Exception e) {
				// 发送和接收消息错误
				e.printStackTrace();
			}

			if (receiverMessage != null) {
				// Parsing stays on the worker thread, and only the finished list crosses to the
				// main thread.
				msg.obj = analysisData(receiverMessage);
			} else {
				msg.obj = null;
			}
			msg.sendToTarget();
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity, which
	 * is the main thread, so handleMessage may update views.
	 */
	final Handler mHandler = new Handler() {
		// Create handleMessage function
		public void handleMessage(Message msg) {

			if (msg.obj == null) {
				Toast.makeText(ctx, "返回数据为空，请重试", Toast.LENGTH_SHORT).show();
			} else {

				@SuppressWarnings("unchecked")
				List<MailListInfo> groupData = (List<MailListInfo>) msg.obj;

				if (groupData == null || groupData.size() == 0) {
					Toast.makeText(ctx, "无数据，请重试", Toast.LENGTH_SHORT).show();

				} else {
					// Only Common and Administrators entries are counted. The owner group always
					// gets exactly one slot.
					int manageNum = 0;
					int memberNum = 0;
					for (MailListInfo mailListInfo : groupData) {
						if (mailListInfo.getJurisd() == MailListInfo.jurisdictionenum.Common) {
							memberNum++;
						}
						if (mailListInfo.getJurisd() == MailListInfo.jurisdictionenum.Administrators) {
							manageNum++;
						}
					}
					// The group layout follows the counts: with 2 admins and 5 members there are
					// three groups labelled 群主（1人）, 管理员（2人） and 群成员（5人）, while with 0 admins and 3
					// members there are two groups, and members go to index 1.
					if (manageNum == 0 || memberNum == 0) {
						if (manageNum != 0) {// 只有群主和管理员
							groupMembers = new String[2][];
							membersID = new String[2][];
							groupMembers[0] = new String[1];
							membersID[0] = new String[1];

							groupMembers[1] = new String[manageNum];
							membersID[1] = new String[manageNum];
							groupJurisdictionName = new String[] { "群主（1人）",
									"管理员（" + manageNum + "人）" };
						} else if (memberNum != 0) {// 只有群主和成员
							groupMembers = new String[2][];
							membersID = new String[2][];
							groupMembers[0] = new String[1];
							membersID[0] = new String[1];

							groupMembers[1] = new String[memberNum];
							membersID[1] = new String[memberNum];
							groupJurisdictionName = new String[] { "群主（1人）",
									"群成员（" + memberNum + "人）" };
						} else {
							groupMembers = new String[1][];
							membersID = new String[1][];
							groupMembers[0] = new String[1];
							membersID[0] = new String[1];

							groupJurisdictionName = new String[] { "群主（1人）" };
						}
					} else {
						groupMembers = new String[3][];
						membersID = new String[3][];
						groupMembers[0] = new String[1];
						membersID[0] = new String[1];

						groupMembers[1] = new String[manageNum];
						membersID[1] = new String[manageNum];

						groupMembers[2] = new String[memberNum];
						membersID[2] = new String[memberNum];

						groupJurisdictionName = new String[] { "群主（1人）",
								"管理员（" + manageNum + "人）", "群成员（" + memberNum + "人）" };
					}
					// There is one cursor per non-owner group. Entries that are neither Main nor
					// Administrators go to group 1 when there are no admins and to group 2
					// otherwise.
					int jurisdIndex1 = 0;// 管理员位置
					int jurisdIndex2 = 0;// 成员位置
					try {
						Iterator<MailListInfo> iterator = groupData.iterator();
						while (iterator.hasNext()) {
							MailListInfo data = (MailListInfo) iterator.next();
							// If placing one entry throws, for example by exceeding its counted
							// slots, the error is printed and the loop goes on with the next
							// entry.
							try {
								if (data.getJurisd() == MailListInfo.jurisdictionenum.Main) {
									groupMembers[0][0] = data.getName();
									membersID[0][0] = data.getUserid();

								} else if (data.getJurisd() == MailListInfo.jurisdictionenum.Administrators) {
									groupMembers[1][jurisdIndex1] = data
											.getName();
									membersID[1][jurisdIndex1] = data
											.getUserid();
									jurisdIndex1++;
								} else {
									if (manageNum == 0) {
										groupMembers[1][jurisdIndex2] = data
												.getName();
										membersID[1][jurisdIndex2] = data
												.getUserid();

									} else {
										groupMembers[2][jurisdIndex2] = data
												.getName();
										membersID[2][jurisdIndex2] = data
												.getUserid();
									}
									jurisdIndex2++;
								}
							} catch (Exception e) {
								// 打印错误
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					String[][] A = GroupMembersActivity.this.groupMembers;
					String[][] B = GroupMembersActivity.this.membersID;
					elv_members.setAdapter(membersAdapter);// 组列表

					// Expands every group once the adapter is attached, so all members show
					// without a tap.
					for (int i = 0; i < elv_members.getExpandableListAdapter()
							.getGroupCount(); i++) {// 所有群成员组默认展开
						elv_members.expandGroup(i);

					}
					elv_members.setOnChildClickListener(new ClickListView());
				}
			}
		}
	};

	/**
	 * Parses the reply with a GroupMembersAnalysis content handler. A parse error is only printed,
	 * and the handler's list is returned in every case.
	 */
	@SuppressWarnings("unchecked")
	private List<MailListInfo> analysisData(String receiverMessage) {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		GroupMembersAnalysis handler = new GroupMembersAnalysis();
		try {
			// 从factory获取SAXParser实例
			SAXParser parser = factory.newSAXParser();
			// 从parser得到reader
			XMLReader reader = parser.getXMLReader();
			// 不加载外部实体
			try {
				// External entity loading is switched off where the parser allows it, and the
				// surrounding catch lets parsing go on with parsers that reject these features.
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				// 解析器不支持这些特性
			}

			// 将我们的hanler设置给reader
			reader.setContentHandler(handler);
			// 开始解析
			reader.parse(new InputSource(new StringReader(receiverMessage)));

		} catch (Exception e) {
			System.out.println("解析数据错误：" + e.getMessage());
		}
		return (List<MailListInfo>) handler.getListData();
	}

}
