/*
 * Shows the signed-in user's chat groups and lets them create a new group for one of their
 * children. onCreate loads the child names and IDs, then a QueryGroup worker sends a request
 * through TCPNewSendAndReceive, parses the XML reply with SAX and posts the list to
 * mQueryGroupHandler, which swaps it into groupList on the UI thread for GroupAdapter. The create
 * dialog keeps the chosen child row in clickPosition, which ChoiceUser reads for highlighting and
 * EstablishGroup reads to build its request. A success reply in establishHandler starts a new
 * QueryGroup, and tapping a group opens GroupChatActivity.
 */
package com.fenrilio.young.activity;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrilio.young.R;
import com.fenrilio.young.analysis.EstablishGroupResultAnalytical;
import com.fenrilio.young.analysis.QueryGroupListAnalysis;
import com.fenrilio.young.model.GroupListInfo;
import com.fenrilio.young.network.TCPNewSendAndReceive;
import com.fenrilio.young.tool.BaseActivity;
import com.fenrilio.young.tool.Tool;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class GroupListActivity extends BaseActivity implements OnClickListener
{
	private Context ctx = null;
	
	private TextView tv_top_return;
	private ImageView iv_add;
	private ListView lv_group;
	private TextView tv_refresh;
	
	/**
	 * Replaced as a whole by mQueryGroupHandler, never edited in place, so adapters and click
	 * handlers always read the latest list through this field.
	 */
	private List<GroupListInfo> groupList = new ArrayList<GroupListInfo>();
	private GroupAdapter groupAdapter = null;
	
	/**
	 * Parallel to userID: index i in both lists describes the same child, and both are read with
	 * the same clickPosition.
	 */
	private List<String> childrenUserName;
	private List<String> userID;
	/**
	 * 1000 means no child chosen; the create button refuses while it holds that value. It is not
	 * reset after a group is created, so reopening the dialog shows the previous row highlighted.
	 */
	private int clickPosition = 1000;
	
	/**
	 * Built before onCreate fills childrenUserName, but it is only attached to a list when the
	 * dialog opens, after that list exists.
	 */
	private ChoiceUser choiceUserAdapter = new ChoiceUser();
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_list_old);
		
		AppManager.getInstance().addActivity(this);
		
		initInstance();
		initView();
		// Must run before the create dialog can open, since ChoiceUser reads this list for its
		// count and rows.
		childrenUserName = Tool.getChildrenUserName(ctx);
		userID = Tool.getUserID(ctx);
		
		// The first load runs off the UI thread because the TCP call blocks until a reply arrives.
		new Thread(new QueryGroup()).start();
	}

	private void initInstance()
	{
		ctx = this;
		groupAdapter = new GroupAdapter();
	}

	private void initView()
	{
		tv_top_return = (TextView) this.findViewById(R.id.tv_top_return);
		iv_add = (ImageView) this.findViewById(R.id.iv_add);
		lv_group = (ListView) this.findViewById(R.id.lv_group);
		tv_refresh = (TextView) this.findViewById(R.id.tv_refresh);
	
		tv_refresh.setOnClickListener(this);
		tv_top_return.setOnClickListener(this);
		iv_add.setOnClickListener(this);
	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.tv_top_return :
				// Unlike the back key in onKeyDown, this path starts MainStartActivity without
				// finishing this activity.
				Intent intent = new Intent(ctx, MainStartActivity.class).putExtra("EXTRA_CURRENT_MENU_ID", 1);
				startActivity(intent);
				break;

			case R.id.iv_add :
				AlertDialog.Builder builder = new Builder(ctx);
				builder.setCancelable(false);
				builder.setMessage("请输入创建的群名，在选择孩子角色创群");
				builder.setTitle("创群");
				
				LayoutInflater inflater = LayoutInflater.from(this);
				View view = inflater.inflate(R.layout.item_group_choice_user, null);
				
				final ListView lv_user = (ListView)view.findViewById(R.id.lv_user);
				final EditText et_group_name = (EditText)view.findViewById(R.id.et_group_name);
				
				lv_user.setAdapter(choiceUserAdapter);
				lv_user.setOnItemClickListener(new OnItemClickListener(){

					public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3)
					{
						// Recording the row and notifying makes ChoiceUser recolor every row;
						// tapping row 2 sets clickPosition to 2 and only row 2 turns blue.
						clickPosition = position;
						choiceUserAdapter.notifyDataSetChanged();
					}
				});
				builder.setView(view);
				
				builder.setPositiveButton("创建", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						if (Tool.isNull(et_group_name.getText().toString()))
						{
							Toast.makeText(ctx, "群名不能为空", Toast.LENGTH_SHORT).show();
							try
							{
								// Clearing the Dialog's private mShowing flag makes the following
								// dismiss() treat the dialog as already hidden, so it stays open
								// and the user can correct the name.
								Field field = dialog.getClass().getSuperclass()
										.getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, false);
								dialog.dismiss();
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
						else
						{
							// Same trick keeps the dialog open until a child row has been tapped.
							if (clickPosition == 1000)
							{
								Toast.makeText(ctx, "请选择孩子角色发布", Toast.LENGTH_SHORT).show();
								try
								{
									Field field = dialog.getClass().getSuperclass()
											.getDeclaredField("mShowing");
									field.setAccessible(true);
									field.set(dialog, false);
									dialog.dismiss();
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
							else
							{
								for (int i = 0; i < groupList.size(); i++)
								{
									if (groupList.get(i).getGroupName()
											.equals(et_group_name.getText().toString()))
									{
										groupList.get(i).getXsid().equals(userID.get(clickPosition));
									}
								}
								try
								{
									// Sets mShowing back to true, which an earlier rejected press
									// may have cleared, so this dismiss() really closes the
									// dialog.
									Field field = dialog.getClass().getSuperclass()
											.getDeclaredField("mShowing");
									field.setAccessible(true);
									field.set(dialog, true);
									dialog.dismiss();
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
								// The worker reads clickPosition when it runs, not now, and sends
								// the trimmed name.
								new Thread(new EstablishGroup(et_group_name.getText().toString().trim()))
										.start();
							}
						}
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// 关闭dialog
						dialog.dismiss();
						// The flag is restored here as well so a dialog kept open by a rejected
						// create press can still be closed by cancel.
						try
						{
							Field field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(dialog, true);
							dialog.dismiss();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});
				builder.create().show();
				break;

			case R.id.tv_refresh :
				new Thread(new QueryGroup()).start();
				break;			
		}
	}
	
	/**
	 * Rows show only the group name; getView inflates a new row on every call instead of reusing
	 * convertView.
	 */
	class GroupAdapter extends BaseAdapter
	{
		public int getCount()
		{
			return groupList.size();
		}

		public Object getItem(int position)
		{
			return groupList.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			LayoutInflater inflater = LayoutInflater.from(ctx);
			View view = inflater.inflate(R.layout.item_group_list, null);

			TextView tv_group_list = (TextView) view.findViewById(R.id.tv_group_list);
			tv_group_list.setText(groupList.get(position).getGroupName());
			return view;
		}
	}
	
	class ChoiceUser extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return childrenUserName.size();
		}

		@Override
		public Object getItem(int position)
		{
			return childrenUserName.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2)
		{
			// Recycled rows are reused, so only the first appearance of a row pays for inflation.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(ctx).inflate(R.layout.item_parent_group, null);
			}
			TextView tv = (TextView)convertView.findViewById(R.id.tv_name);
			tv.setText(childrenUserName.get(position));
			// Both branches set the color because a recycled row still carries the background of
			// the position it showed before.
			if(clickPosition == position)
			{
				tv.setBackgroundColor(Color.parseColor("#1E90FF"));
			}
			else
			{
				tv.setBackgroundColor(Color.parseColor("#ffffff"));
			}
			return convertView;
		}
	}
	
	class GroupItemClick implements OnItemClickListener
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// A group with a null or empty ID cannot be opened; the toast asks the user to come
			// back to this screen.
			if (groupList.get(position).getGroupID() == null || groupList.get(position).getGroupID().length() <= 0)
			{
				Toast.makeText(ctx, "无群ID，请重新进入", Toast.LENGTH_SHORT).show();
			}
			else
			{
				GroupListInfo temp = (GroupListInfo) groupList.get(position);
				Intent intent = new Intent(ctx, GroupChatActivity.class);
				intent.putExtra("groupID", temp.getGroupID());
				intent.putExtra("groupName", temp.getGroupName());
				intent.putExtra("xsid", temp.getXsid());
				intent.putExtra("xsxm", temp.getXsxm());
				intent.putExtra("choice", "GroupListActivity");
				startActivity(intent);
			}
		}
	}
	
	class QueryGroup implements Runnable
	{
		public void run()
		{
			// The message is bound to mQueryGroupHandler, so sendToTarget delivers it on the UI
			// thread where views may be touched.
			Message msg = mQueryGroupHandler.obtainMessage();
			HashMap<String, String> content = new HashMap<String, String>();
			content.put("mk", "57");
			
			SharedPreferences sharedPreferences = getSharedPreferences("userInfo",
					Context.MODE_PRIVATE);
			// With no stored user name the request is sent with an empty account string.
			String userName = sharedPreferences.getString("USER_NAME", "");
			content.put("zh", userName);
			
			content.put("bs", AppManager.getDate());
			String xml = null;
			try
			{
				xml = TCPNewSendAndReceive.SendAndReceive(content);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// A failed or exception-throwing send leaves xml null, and the null obj makes the
			// handler show the network toast and the refresh button.
			if (xml != null)
			{
				msg.obj = analysisQueryGroup(xml);
			}
			else
			{
				msg.obj = null;
			}
			msg.sendToTarget();
		}
	}
	
	Handler mQueryGroupHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (msg != null)
			{
				try
				{
					if (msg.obj != null)
					{
						// Unchecked cast of the parsed list; the new list replaces the old one
						// before the adapter is notified.
						groupList = (List<GroupListInfo>) msg.obj;
						groupAdapter.notifyDataSetChanged();
						if (groupList != null)
						{
							// An empty result leaves the refresh button as it was.
							if (groupList.size() != 0)
							{
								// The adapter and click listener are attached only for a non-empty
								// result, and only then is the refresh button hidden.
								lv_group.setAdapter(groupAdapter);
								lv_group.setOnItemClickListener(new GroupItemClick());
								tv_refresh.setVisibility(View.GONE);
								System.out.println("list.size::::::::::"+groupList.size());
							}
						}
					}
					else
					{
						Toast.makeText(ctx, "网络不好，点击刷新获取", Toast.LENGTH_SHORT).show();
						tv_refresh.setVisibility(View.VISIBLE);
					}
				}
				catch (Exception e)
				{
					// Any error while applying the result, such as a bad cast, is reported the
					// same way as a missing reply.
					e.printStackTrace();
					Toast.makeText(ctx, "网络不好，点击刷新获取", Toast.LENGTH_SHORT).show();
					tv_refresh.setVisibility(View.VISIBLE);
				}
				
			}
			else
			{
				Toast.makeText(ctx, "网络不好，点击刷新获取", Toast.LENGTH_SHORT).show();
				tv_refresh.setVisibility(View.VISIBLE);
			}
		}
	};
	
	class EstablishGroup implements Runnable
	{
		String name = null;
		public EstablishGroup(String name)
		{
			this.name = name;
		}
		public void run()
		{
			Message msg = establishHandler.obtainMessage();

			HashMap<String, String> content = new HashMap<String, String>();
			content.put("bs", AppManager.getDate());
			content.put("gname", name);
			// clickPosition indexes both parallel lists, so name and ID always come from the same
			// child row.
			content.put("xsxm", childrenUserName.get(clickPosition));
			content.put("xsid", userID.get(clickPosition));
			content.put("mk", "50");
			String xml = null;
			try
			{
				xml = TCPNewSendAndReceive.SendAndReceive(content);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			if (xml != null)
			{
				msg.obj = analysisIsSuccess(xml);
			}
			else
			{
				// The Integer 1000 marks no reply; the handler's HashMap cast fails on it, so its
				// catch shows the failure toast.
				msg.obj = 1000;
			}
			msg.sendToTarget();
		}
	}
	
	Handler establishHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			HashMap<String, Object> result = null;
			try
			{
				result = (HashMap<String, Object>) msg.obj;
			}
			catch (Exception e)
			{
				Toast.makeText(ctx, "创建失败，请重试", Toast.LENGTH_SHORT).show();
			}
			if (result != null)
			{
				if (result.size() != 0)
				{
					// A return code of 0 counts as success and reloads the group list; any other
					// code shows nothing.
					if ((Integer) result.get("return") == 0)
					{
						new Thread(new QueryGroup()).start();
					}
				}
				else
				{
					Toast.makeText(ctx, "创建失败，请重试", Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				Toast.makeText(ctx, "创建失败，请重试", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first press is handled; held-key repeats fall through to the default behavior.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			Intent intent = new Intent(GroupListActivity.this, MainStartActivity.class);
			intent.putExtra("EXTRA_CURRENT_MENU_ID", 1);
			startActivity(intent);
			// Finishing removes this screen from the back stack after MainStartActivity is opened
			// on menu 1.
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	// 外部实体一律解析为空内容
	private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver()
	{
		// Every external entity reference resolves to empty input, so the parser never opens a
		// file or URL named in the reply.
		public InputSource resolveEntity(String publicId, String systemId)
		{
			return new InputSource(new StringReader(""));
		}
	};
	
	private List<GroupListInfo> analysisQueryGroup(String xml)
	{
		// 使用SAX解析
		SAXParserFactory factory = SAXParserFactory.newInstance();
		DefaultHandler handler = new QueryGroupListAnalysis();
		SAXParser parser = null;
		XMLReader reader = null;
		try
		{
			parser = factory.newSAXParser();
			reader = parser.getXMLReader();
			reader.setEntityResolver(NO_EXTERNAL_ENTITIES);
			reader.setContentHandler(handler);
			reader.parse(new InputSource(new StringReader(xml)));
		}
		catch (Exception e)
		{
			// Parse errors are only printed; whatever the handler collected before the error is
			// still returned.
			System.out.println("解析数据错误：" + e.getMessage());
		}
		return ((QueryGroupListAnalysis) handler).getListData();
	}
	
	private HashMap<String, Object> analysisIsSuccess(String xml)
	{
		// 使用SAX解析
		SAXParserFactory factory = SAXParserFactory.newInstance();
		DefaultHandler handler = new EstablishGroupResultAnalytical();
		SAXParser parser = null;
		XMLReader reader = null;
		try
		{
			parser = factory.newSAXParser();
			reader = parser.getXMLReader();
			reader.setEntityResolver(NO_EXTERNAL_ENTITIES);
			reader.setContentHandler(handler);
			reader.parse(new InputSource(new StringReader(xml)));
		}
		catch (Exception e)
		{
			System.out.println("解析数据错误：" + e.getMessage());
		}
		// As with the group list, a parse error still returns the result gathered so far, which
		// establishHandler checks for size and code.
		return ((EstablishGroupResultAnalytical) handler).getResult();
	}
	
	
}
