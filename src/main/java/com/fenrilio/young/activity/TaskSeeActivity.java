/*
 * Shows the task records of a chosen child in an expandable list grouped by day, reading rows from
 * a local SQLite table and refreshing them from the server on a worker thread. Picking a child in
 * the spinner loads the cached rows and passes them through conversionData into groupList and
 * childList, which the adapter reads, then starts CommentSeeThread. That thread sends a request,
 * parses the XML reply and posts the records to CommentSeeHandler on the main thread, which trims
 * and stores them, rebuilds the groups and clears refreshState. The weekday buttons set position
 * and week, and getGroupView expands only the groups whose label ends with that weekday.
 */
package com.fenrilio.young.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.fenrilio.young.R;
import com.fenrilio.young.analysis.TaskSeeInfoAnalytical;
import com.fenrilio.young.model.SchoolDataInfo;
import com.fenrilio.young.network.TCPNewSendAndReceive;
import com.fenrilio.young.service.NewMessageFlags;
import com.fenrilio.young.sqilte.SchoolDataSqlite;
import com.fenrilio.young.tool.BaseActivity;
import com.fenrilio.young.tool.DataCleanManager;
import com.fenrilio.young.tool.MenuHelper;
import com.fenrilio.young.tool.MyExpandableListView;
import com.fenrilio.young.tool.Tool;
import com.fenrilio.young.tool.TopReturn;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**任务查看*/
public class TaskSeeActivity extends BaseActivity implements View.OnClickListener{
	
	private Context ctx;
	private ImageView mIv_imageview, mIv_return,tv_mon,tv_tue,tv_wed,tv_thu,tv_fri,tv_sat,tv_sun,iv_delete;
	private MyExpandableListView expan_comment_see;
	private LinearLayout ll_loading;
	private ImageLoader mLoader = ImageLoader.getInstance();
	private DisplayImageOptions mOptions;
	private TopReturn topReturn;
	private ExpandableListViewAdapter expanAdapter=new ExpandableListViewAdapter();
	private Spinner spinner_user;
	/**
	 * Both lists come from Tool, and the spinner shows childrenUserName.
	 */
	private List<String> userID,childrenUserName;//用户ID信息集合，用户ID名字信息集合
	private int count;//int变量
	private int lastItem;//int变量
	/**
	 * Counts pull-to-refresh runs since the last spinner selection; 0 tells CommentSeeHandler to
	 * rebind the adapter instead of only notifying it.
	 */
	private int frequency;//int变量
	private int spinnerPosition;//int变量
	/**
	 * Type key that marks this screen's rows in the shared SchoolDataSqlite table, used in every
	 * query, insert and delete.
	 */
	private String TASK="Task";
	private MenuHelper menuHelper;
	private SchoolDataSqlite schoolDataSqlite=new SchoolDataSqlite(this);
	/**
	 * Group headers and their child rows are kept index-aligned: childList.get(i) holds the
	 * records shown under groupList.get(i).
	 */
	private List<String> groupList=new ArrayList<String>();
	private List<List<SchoolDataInfo>> childList=new ArrayList<List<SchoolDataInfo>>();
	/**
	 * refreshState stays true while a pull-to-refresh load is pending, and the refresh task spins
	 * until CommentSeeHandler sets it to false.
	 */
	private boolean isRefresh=true,refreshState=true;
	private TextView tvTopReturn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Registers this activity with AppManager before the layout is inflated.
			AppManager.getInstance().addActivity(this);
			setContentView(R.layout.activity_task_see);
			
			menuHelper=new MenuHelper(this);
			menuHelper.initMenu();
			menuHelper.selectMenuNoAnimation(0);
			topReturn=new TopReturn(this, 0);
			this.ctx=this;
	        mLoader.init(ImageLoaderConfiguration.createDefault(this));
	        
	        // Image options use the launcher icon as the placeholder while loading, for an empty
	        // URI and on failure, cache in memory and on disk, and decode as RGB_565.
	        mOptions = new DisplayImageOptions.Builder()
	        .showImageOnLoading(R.drawable.ic_launcher)
	        .showImageForEmptyUri(R.drawable.ic_launcher)
	        .showImageOnFail( R.drawable.ic_launcher)
	        .cacheInMemory(true)
	        .cacheOnDisk(true)
	        .considerExifParams(true)
	        .imageScaleType(ImageScaleType.EXACTLY)
	        .bitmapConfig(Bitmap.Config.RGB_565)
	        .build();
			// initView must run first because initData binds the adapter and listeners to the
			// views it looks up.
			initView();
			initData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initData() {
		Calendar c=Calendar.getInstance();
		Date date=new Date();
		c.setTime(date);
		// DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so subtracting one gives Monday=1 through
		// Saturday=6 and Sunday=0, which is then mapped to 7 to match the button positions.
		position=c.get(Calendar.DAY_OF_WEEK)-1;
		if(position==0){
			position=7;
		}
		// Highlights today's button and sets week, which getGroupView uses to decide which groups
		// start expanded.
		setBright();
		childrenUserName=Tool.getChildrenUserName(ctx);
		userID=Tool.getUserID(ctx);
		// When Xxzx.isYoung is set, the header image uses task_icon instead of the layout's
		// default.
		if(Xxzx.isYoung){
			mIv_imageview.setImageResource(R.drawable.task_icon);
		}
		expan_comment_see.setAdapter(expanAdapter);
		expan_comment_see.setonRefreshListener(new MyExpandableListView.OnRefreshListener() { 
			    public void onRefresh() { 
			        new AsyncTask<Void, Void, Void>() { 
			        protected Void doInBackground(Void... params) {
			        try {
						// Waits one second before starting the load, off the main thread.
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Bumping frequency makes CommentSeeHandler call notifyDataSetChanged rather
					// than setAdapter when cached rows exist.
					frequency++;
					new Thread(new CommentSeeThread()).start();
					// 等待加载线程的消息处理结束
					while(refreshState){}
					// Re-arms the flag for the next pull.
					refreshState=true;
			            return null; 
			        } 

			    protected void onPostExecute(Void result) {
			    	expanAdapter.notifyDataSetChanged();
			        expan_comment_see.onRefreshComplete(); 
			        } 

			    }.execute(); 
			    } 
			}); 
		// The spinner is wired only when at least one child is bound; otherwise a toast is shown
		// and no network load ever starts.
		if(childrenUserName!=null&&childrenUserName.size()>0){
			ArrayAdapter<String> adapter=new ArrayAdapter<String>(ctx,R.layout.list_achievement_spinner,R.id.tv_home_spinner,childrenUserName);
			spinner_user.setAdapter(adapter);
			spinner_user.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					try {
						ll_loading.setVisibility(View.VISIBLE);
						// The spinner text is turned back into a child ID through
						// AppManager.getID, and that ID keys the cached rows.
						List<SchoolDataInfo> list=schoolDataSqlite.query(TASK,AppManager.getID(parent.getItemAtPosition(position).toString(),ctx));
						// With no cached rows the lists are swapped for fresh empty ones, so the
						// previous child's groups are not shown.
						if(list==null||list.size()==0){
							groupList=new ArrayList<String>();
							childList=new ArrayList<List<SchoolDataInfo>>();
							expan_comment_see.setAdapter(expanAdapter);
						}else{
							conversionData(list);
							expan_comment_see.setAdapter(expanAdapter);
						}
						// The cached view is shown at once, then the server is asked for newer
						// records for this child.
						new Thread(new CommentSeeThread()).start();
						spinnerPosition=position;
						// Resets frequency so the handler rebinds the adapter for the new child.
						frequency=0;
						isRefresh=true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
		}else{
			Toast.makeText(ctx, "您没有绑定孩子", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * Caches the child-row views so recycled rows skip findViewById.
	 */
	private class ViewHolder{
		TextView tv_curriculum,tv_title,tv_content,tv_time;
		ImageView iv_red_dot, iv_task_photo;
		LinearLayout ll_content;
	}
	
	
	/**弹出对话框显示内容*/
	private void contentDialog(String s) {
		final Dialog dialog=new Dialog(ctx);
		View view=LayoutInflater.from(ctx).inflate(R.layout.text_adapter, null);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setTitle("内容");
		TextView tv_content=(TextView) view.findViewById(R.id.tv_content);
		TextView tv_confirm=(TextView) view.findViewById(R.id.tv_confirm);
		tv_content.setText(s);
		tv_confirm.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	class ExpandableListViewAdapter extends BaseExpandableListAdapter{
		/**
		 * One holder is shared by the adapter and reassigned on every getChildView call.
		 */
		private ViewHolder holder=null;
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childList.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
										boolean isLastChild, View convertView, ViewGroup parent) {
			try {
				final SchoolDataInfo info=(SchoolDataInfo) childList.get(groupPosition).get(childPosition);
				if(convertView==null){
					holder=new ViewHolder();
					convertView = LayoutInflater.from(ctx).inflate(R.layout.item_task_child, null);
					holder.tv_curriculum=(TextView) convertView.findViewById(R.id.tv_kecheng);
					holder.tv_title=(TextView) convertView.findViewById(R.id.tv_title1);
					holder.tv_content=(TextView) convertView.findViewById(R.id.tv_neirong);
					holder.tv_time=(TextView) convertView.findViewById(R.id.tv_time);
					holder.iv_task_photo=(ImageView) convertView.findViewById(R.id.iv_task_photo);
					holder.iv_red_dot=(ImageView) convertView.findViewById(R.id.iv_red_dot);
					holder.ll_content=(LinearLayout) convertView.findViewById(R.id.ll_content);
					convertView.setTag(holder);
				}else{
					holder=(ViewHolder) convertView.getTag();
				}
				holder.tv_curriculum.setText(info.getCurriculum());
				holder.tv_title.setText(info.getTitle());
				holder.tv_content.setText(info.getContent());
				String date=info.getDate();
				// Cuts everything from the last dot, so a stored time ending in "HH:mm:ss.0" is
				// shown ending at the seconds.
				if(date.contains(".")){
					date=date.substring(0, date.lastIndexOf("."));
				}
				holder.tv_time.setText(date);
				// Read records show a white dot, unread ones a red dot.
				if(info.isSee()){
					holder.iv_red_dot.setImageResource(R.drawable.white_dot);
				}else{
					holder.iv_red_dot.setImageResource(R.drawable.red_dot);
				}
				// Rows are recycled, so the photo is hidden first and shown again only when this
				// record has a usable URL.
				holder.iv_task_photo.setVisibility(View.GONE);
				// Tapping the text area opens contentDialog with the full content.
				holder.ll_content.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						contentDialog(info.getContent());
					}
				});
				// A URL counts as usable only if it is non-null, not blank, not the text "null"
				// and not "无".
				if(info.getUrl()!=null&&!info.getUrl().trim().equals("")&&!info.getUrl().trim().equals("null")&&!info.getUrl().equals("无")){
					holder.iv_task_photo.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(!TextUtils.isEmpty(info.getUrl())&&!info.getUrl().equals("无")){
								try {
									Intent intent=new Intent(ctx, LookTaskPhotoActivity.class);
									intent.putExtra("url", info.getUrl());
									startActivity(intent);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
					holder.iv_task_photo.setVisibility(View.VISIBLE);
					// The launcher icon stands in until Glide finishes loading the image.
					holder.iv_task_photo.setImageResource(R.drawable.ic_launcher);
					Glide.with(ctx).load(info.getUrl()).into(holder.iv_task_photo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// An out-of-range group index is caught here and reported as zero children.
			int count=0;
			try {
				count=childList.get(groupPosition).size();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return count;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupList.get(groupPosition);
		}
		

		@Override
		public int getGroupCount() {
			return groupList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
										View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView = LayoutInflater.from(ctx).inflate(R.layout.atten_group_adapter, null);
			}
			List<String> gl=groupList;
			String group=groupList.get(groupPosition);
			// When the default locale gives weekday names with the 星期 prefix, the label is
			// shortened so its last two characters match week, for example "yyyy-MM-dd  星期一"
			// becomes "yyyy-MM-dd  周一".
			if(group.contains("星期")){
				group=group.replace("星期", "周");
			}
			((TextView) convertView.findViewById(R.id.text6)).setText(group);
			if(group!=null&&!group.equals("")){
				if(groupList.size()!=0){
					// A group is expanded only when its label ends with the selected weekday and
					// collapsed otherwise, so resetting the adapter after a weekday tap reapplies
					// this rule to every group.
					if(group.substring(group.length()-2, group.length()).equals(week)){
						expan_comment_see.expandGroup(groupPosition);
					}else{
						expan_comment_see.collapseGroup(groupPosition);
					}
				}
			}else{
				if(groupList.size()!=0){
					if(groupList.get(groupPosition).substring(group.length()-2, groupList.get(groupPosition).length()).equals(week)){
						expan_comment_see.expandGroup(groupPosition);
					}else{
						expan_comment_see.collapseGroup(groupPosition);
					}
				}
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}


	/**把返回的数据转换成树状展示*/
	private void conversionData(List<SchoolDataInfo> list) {
		try {
			// SchoolDataInfo is used as its own Comparator, and the sort result is reversed before
			// grouping.
			Collections.sort(list,new SchoolDataInfo());
			Collections.reverse(list);
			List<String> glist=new ArrayList<String>();//组集合
			List<List<SchoolDataInfo>> clist=new ArrayList<List<SchoolDataInfo>>();//子项集合
			SimpleDateFormat sDateFormat     = new  SimpleDateFormat     ("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat sDateFormat1     = new  SimpleDateFormat     ("yyyy/MM/dd HH:mm:ss");
			SimpleDateFormat sDateFormat2    = new SimpleDateFormat     ("yyyy-MM-dd  E");
			
			// "时间" is a sentinel meaning no group has been opened yet.
			String gl="时间";
			// ll collects the records of the group being built; it is added to clist when the day
			// key changes or at the last record.
			List<SchoolDataInfo> ll=new ArrayList<SchoolDataInfo>();
			for(int i=0;i<list.size();i++){
				try {
					String date=list.get(i).getDate();
					// Records are skipped unless the date is longer than 19 characters and
					// curriculum, title and content are all non-null.
					if(date!=null&&!date.trim().equals("")&&date.length()>19&&list.get(i).getCurriculum()!=null&&list.get(i).getTitle()!=null&&list.get(i).getContent()!=null){
						try {
							// The first eight characters of AppManager.removeSymbol(date) serve as
							// the day key; if that fails, the key becomes the current group's, so
							// the record joins that group.
							date=AppManager.removeSymbol(date).substring(0, 8);
						} catch (Exception e) {
							e.printStackTrace();
							System.out.println("错误日期：："+date);
							date=gl;
						}
						SchoolDataInfo info=list.get(i);
						// Records before the last one either extend the current group or open a
						// new header. For example, keys A,A,B give a header for A with [0,1] in
						// ll, then at the last record a header for B, [0,1] closed into clist and
						// [2] closed as its own group.
						if(list.size()-1!=i){
							if(gl.equals(date)){//页签相等
								ll.add(info);
							}else{//页签不相等
								try {
									// The header text is the record date reparsed with the dash or
									// slash layout and reformatted with the weekday. If both
									// parses fail, the exception reaches the per-item catch before
									// ll changes, so the record is dropped.
									glist.add(sDateFormat2.format(sDateFormat.parse(info.getDate())));
								} catch (Exception e) {
									e.printStackTrace();
									glist.add(sDateFormat2.format(sDateFormat1.parse(info.getDate())));
								}
								// The first header has no earlier group to close, so the record
								// just starts ll.
								if(!gl.equals("时间")){
									clist.add(ll);
									ll=new ArrayList<SchoolDataInfo>();
									ll.add(info);
								}else{
									ll.add(info);
								}
								gl=date;
							}
						}else{
							// The last record joins the open group when its key matches. A
							// single-record list always takes the else branch so that it gets a
							// header.
							if(list.size()!=1&&gl.equals(date)){
								ll.add(info);
								clist.add(ll);
							}else{
								try {
									glist.add(sDateFormat2.format(sDateFormat.parse(info.getDate())));
								} catch (Exception e) {
									e.printStackTrace();
									glist.add(sDateFormat2.format(sDateFormat1.parse(info.getDate())));
								}
								// An open group with a different key is closed before the last
								// record gets its own list.
								if(!gl.equals(date)&&ll.size()!=0){
									clist.add(ll);
									ll=new ArrayList<SchoolDataInfo>();
								}
								ll.add(info);
								clist.add(ll);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			// If the last record was filtered out, the still-open ll has a header but was never
			// added, so it is appended here to keep the lists aligned.
			if(clist.size()<glist.size()){
				clist.add(ll);
			}
			// The shared lists are replaced only after a full pass, so an exception before this
			// point leaves the shown data as it was.
			groupList=glist;
			childList=clist;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**点评查看线程*/
	class CommentSeeThread implements Runnable{

		@Override
		public void run() {
			// The message is sent whatever happens, so the handler always runs and always clears
			// refreshState and the loading view.
			Message msg=CommentSeeHandler.obtainMessage();
			try {
				// The child ID comes from the current spinner selection at the time the thread
				// runs.
				String childID=AppManager.getID(spinner_user.getSelectedItem().toString(),ctx);
				HashMap<String, String> hashMap=new HashMap<String, String>();
				hashMap.put("mk", "00401");
				hashMap.put("xsid", childID);
				hashMap.put("bs", AppManager.getDate());
				hashMap.put("n", "1");
				List<SchoolDataInfo> list=schoolDataSqlite.query(TASK,childID);
				// "time" is sent only when cached rows exist, taking its value from
				// queryNewestInfo for this child.
				if(list!=null&&list.size()!=0){
					hashMap.put("time", schoolDataSqlite.queryNewestInfo(TASK,childID));
				}
				hashMap.put("gx", "0");
				String data=null;
				try {
					data = TCPNewSendAndReceive.SendAndReceive(hashMap);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A null reply or any exception leaves msg.obj null, which the handler reports as
				// a network problem.
				if(data!=null){
					msg.obj=analysisBindingData(data);
				}else{
					msg.obj=null;
				}
			} catch (Exception e) {
				msg.obj=null;
				e.printStackTrace();
			}
			msg.sendToTarget();
		}
		
	}

	/**点评查看线程消息响应*/
	Handler CommentSeeHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			List<SchoolDataInfo> list=null;
			try {
				List<SchoolDataInfo> l=(List<SchoolDataInfo>) msg.obj;
				if(l==null){
					// A null list covers both a failed request and a failed XML parse.
					Toast.makeText(ctx, "网络有问题，请稍后重试", Toast.LENGTH_SHORT).show();
				}else{
					if(l.size()!=0){
						Collections.sort(l, new SchoolDataInfo());
						list=schoolDataSqlite.query(TASK,AppManager.getID(spinner_user.getSelectedItem().toString(),ctx));
						if(list!=null&&list.size()!=0){
							// Existing rows for this child are passed to eliminateMark before the
							// new rows are inserted.
							schoolDataSqlite.eliminateMark(TASK,AppManager.getID(spinner_user.getSelectedItem().toString(),ctx));
						}
						System.out.println("点评查看存储的信息条数"+list.size());
						if (list != null) {
							try {
								// 本地最多保留100条
								if (list.size() > 0 && (list.size() + l.size()) > 100) {
									int j = (list.size() + l.size()) - 100;
									for (int i = 0; i < j; i++) {
										schoolDataSqlite.deleteSurplusInfo(list.get(i).getId());
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						for(int i=0;i<l.size();i++){
							try {
								SchoolDataInfo info=l.get(i);
								ContentValues cv=new ContentValues();
								cv.put("curriculum", info.getCurriculum());
								cv.put("title", info.getTitle());
								cv.put("date", info.getDate());
								cv.put("content", info.getContent());
								cv.put("url", info.getPicurl());
								cv.put("type", TASK);
								cv.put("userID", AppManager.getID(spinner_user.getSelectedItem().toString(),ctx));
								// Only the last inserted record of this batch gets the "NEW" mark.
								if(i+1==l.size()){
									cv.put("mark", "NEW");
								}
								schoolDataSqlite.insert(cv);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// The lists are rebuilt from the table after the inserts, so the view
						// holds both cached and new rows.
						List<SchoolDataInfo> storedList=schoolDataSqlite.query(TASK,AppManager.getID(spinner_user.getSelectedItem().toString(),ctx));
						if(storedList!=null&&storedList.size()!=0){
							conversionData(storedList);
						}
					}else{
						// An empty reply means nothing new; isRefresh is cleared and the current
						// groups stay.
						isRefresh=false;
						Toast.makeText(ctx, "无新信息", Toast.LENGTH_SHORT).show();
					}
					// The flag at index 2 is cleared whenever the server answered, with or without
					// new records.
					NewMessageFlags.isNewMessage[2]=false;
				}
				// On the first load, or when no rows were cached, the adapter is set again so that
				// getGroupView reapplies the weekday expansion; later refreshes only notify.
				if(frequency==0||list==null||list.size()==0){
					expan_comment_see.setAdapter(expanAdapter);
				}else{
					expanAdapter.notifyDataSetChanged();
				}
				List<String> gl=groupList;
				List<List<SchoolDataInfo>> cl=childList;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Releases the busy-wait in the pull-to-refresh task.
			refreshState=false;
			ll_loading.setVisibility(View.GONE);
		}
		
	};

	/**初始化控件*/
	private void initView() {
		mIv_imageview = (ImageView) findViewById(R.id.iv_imageview);
		mIv_return = (ImageView) findViewById(R.id.iv_return);
		tv_mon=(ImageView) findViewById(R.id.tv_mon);
		tv_tue=(ImageView) findViewById(R.id.tv_tue);
		tv_wed=(ImageView) findViewById(R.id.tv_wed);
		tv_thu=(ImageView) findViewById(R.id.tv_thu);
		tv_fri=(ImageView) findViewById(R.id.tv_fri);
		tv_sat=(ImageView) findViewById(R.id.tv_sat);
		tv_sun=(ImageView) findViewById(R.id.tv_sun);
		spinner_user=(Spinner) findViewById(R.id.spinner_user);
		expan_comment_see=(MyExpandableListView) findViewById(R.id.expan_comment_see);
		ll_loading=(LinearLayout) findViewById(R.id.ll_loading);
		iv_delete=(ImageView) findViewById(R.id.iv_delete);
		// All seven weekday buttons, delete and return share this activity's onClick.
		iv_delete.setOnClickListener(this);
		tv_mon.setOnClickListener(this);
		tv_tue.setOnClickListener(this);
		tv_wed.setOnClickListener(this);
		tv_thu.setOnClickListener(this);
		tv_fri.setOnClickListener(this);
		tv_sat.setOnClickListener(this);
		tv_sun.setOnClickListener(this);
		mIv_return.setOnClickListener(this);
	}

	/**监听返回键*/
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// Only the first back press is handled; auto-repeat events have a repeat count above zero
		// and fall through. The press opens MainStartActivity with menu ID 0 instead of finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent(ctx,MainStartActivity.class);
			intent.putExtra("EXTRA_CURRENT_MENU_ID", 0);
			startActivity(intent);
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_delete:
			AlertDialog.Builder builder=new AlertDialog.Builder(ctx);
			builder.setTitle("是否删除本地存储信息？");
			builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					try {
						// Deletes the rows of this type for every child, then rebuilds the lists
						// from whatever the query returns and clears the task photo cache folder.
						schoolDataSqlite.delete(TASK);
						List<SchoolDataInfo> list=schoolDataSqlite.query(TASK,AppManager.getID(spinner_user.getSelectedItem().toString(), ctx));
						conversionData(list);
						expanAdapter.notifyDataSetChanged();
						isRefresh=true;
						DataCleanManager.cleanCustomCache(AppManager.path+"/TaskPhoto");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
			break;
		case R.id.iv_return:
			finish();
			break;
		case R.id.tv_mon:
			// Each weekday button dims the old selection, stores the new position, highlights it
			// and sets week, then resets the adapter so the group views rerun the expand rule.
			setDark();
			position=1;
			setBright();
			expan_comment_see.setAdapter(expanAdapter);
			break;
		case R.id.tv_tue:
			setDark();
			position=2;
			setBright();
			expan_comment_see.setAdapter(expanAdapter);
			break;
		case R.id.tv_wed:
			setDark();
			position=3;
			setBright();
			expan_comment_see.setAdapter(expanAdapter);
			break;
		case R.id.tv_thu:
			setDark();
			position=4;
			setBright();
			expan_comment_see.setAdapter(expanAdapter);
			break;
		case R.id.tv_fri:
			setDark();
			position=5;
			setBright();
			expan_comment_see.setAdapter(expanAdapter);
			break;
		case R.id.tv_sat:
			setDark();
			position=6;
			setBright();
			expan_comment_see.setAdapter(expanAdapter);
			break;
		case R.id.tv_sun:
			setDark();
			position=7;
			setBright();
			expan_comment_see.setAdapter(expanAdapter);
			break;
		}
	}
	
	/**
	 * 1000 is the value for no day chosen, and both setBright and setDark then act on Monday;
	 * position 1 to 7 means Monday to Sunday.
	 */
	int position=1000;
	/**
	 * Two-character weekday label that getGroupView compares with the end of each header.
	 */
	String week;
	/**设置亮*/
	private void setBright() {
		if(position!=1000){
			switch (position) {
			case 1:
				tv_mon.setImageResource(R.drawable.mon_press);
				week="周一";
				break;
			case 2:
				tv_tue.setImageResource(R.drawable.tue_presss);
				week="周二";
				break;
			case 3:
				tv_wed.setImageResource(R.drawable.wed_press);
				week="周三";
				break;
			case 4:
				tv_thu.setImageResource(R.drawable.thur_press);
				week="周四";
				break;
			case 5:
				tv_fri.setImageResource(R.drawable.fri_press);
				week="周五";
				break;
			case 6:
				tv_sat.setImageResource(R.drawable.sat_press);
				week="周六";
				break;
			case 7:
				tv_sun.setImageResource(R.drawable.sun_press);
				week="周日";
				break;
			}
		}else{
			tv_mon.setImageResource(R.drawable.mon_press);
			week="周一";
		}
	}
	
	/**设置暗*/
	private void setDark() {
		if(position!=1000){
			switch (position) {
			case 1:
				tv_mon.setImageResource(R.drawable.mon_normol);
				break;
			case 2:
				tv_tue.setImageResource(R.drawable.tues_normol);
				break;
			case 3:
				tv_wed.setImageResource(R.drawable.wed_normol);
				break;
			case 4:
				tv_thu.setImageResource(R.drawable.thur_normol);
				break;
			case 5:
				tv_fri.setImageResource(R.drawable.fri_normol);
				break;
			case 6:
				tv_sat.setImageResource(R.drawable.sat_normol);
				break;
			case 7:
				tv_sun.setImageResource(R.drawable.sun_normol);
				break;
			}
		}else{
			tv_mon.setImageResource(R.drawable.mon_normol);
		}
	}
	
	/**解析XML字符串中的数据转换成SchoolDataInfo*/
	private List<SchoolDataInfo> analysisBindingData(String s){
		List<SchoolDataInfo> result=null;
		SAXParserFactory spf=SAXParserFactory.newInstance();
		// TaskSeeInfoAnalytical receives the SAX events and builds the record list.
		TaskSeeInfoAnalytical sp=new TaskSeeInfoAnalytical();
		XMLReader xr;
		try {
			xr = spf.newSAXParser().getXMLReader();
			xr.setContentHandler(sp);
			xr.parse(new InputSource(new StringReader(s)));         
			result=sp.getResult();
		} catch (Exception e) {
			// Any parser error is only printed, and null is returned, which the handler treats as
			// a network failure.
			System.out.println("解析数据错误："+e.getMessage());
		}
		return result;
	}
}
