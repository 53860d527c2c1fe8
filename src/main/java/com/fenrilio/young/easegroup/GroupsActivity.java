/*
 * Shows the groups the signed-in user has joined, fetched from the Hyphenate chat server, and
 * opens a group chat when one is tapped. onCreate registers the screen with AppManager, binds
 * views, wires listeners and only then starts loading, so the list view exists before data
 * arrives. Loading runs on a background thread and hands the result back to the UI thread for the
 * adapter. Both the back key and the back icon go to MainStartActivity with menu id 1 and finish
 * this screen.
 */
package com.fenrilio.young.easegroup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;
import com.fenrilio.young.R;
import com.fenrilio.young.activity.ECChatActivity;
import com.fenrilio.young.activity.AppManager;
import com.fenrilio.young.activity.MainStartActivity;

import java.util.ArrayList;
import java.util.List;

public class GroupsActivity extends Activity implements View.OnClickListener{
    private RelativeLayout mRl_group;
    private LinearLayout mLl_group;
    private ListView mListViewGroup;
    private RelativeLayout mRl_newclassname;
    private ListView mListViewClass;
    private GroupAdapter groupAdapter;
    private GroupNameAdapter mGroupNameAdapter;
    List<String> listUsername = new ArrayList<>();
    private List<GroupInfo> groupsName = new ArrayList<>();
    private ImageView mIv_back;
    private List<EMGroup> groupList = new ArrayList<>();
    private List<GroupInfo> groupInfos;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_group);
        AppManager.getInstance().addActivity(this);
        initView();
        initListener();
        // Must follow initView, because the background thread later sets an adapter on
        // mListViewGroup.
        initData();
    }


    private void initData() {

        new Thread(){
            @Override
            public void run() {
                try {
                    // A blocking network call, which is why it runs off the main thread; if it
                    // throws, groupList keeps its earlier value, an empty list on first load, so
                    // no rows are shown.
                    groupList= EMClient.getInstance().groupManager().getJoinedGroupsFromServer();
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }

                // Views may only be touched on the UI thread, so the adapter is built and attached
                // there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        groupAdapter = new GroupAdapter(GroupsActivity.this, 1, groupList);
                        mListViewGroup.setAdapter(groupAdapter);
                    }
                });
            }
        }.start();
    }

    private void initListener() {
        mRl_group.setOnClickListener(this);
        mIv_back.setOnClickListener(this);

        //群聊
        mListViewGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(GroupsActivity.this, ECChatActivity.class);
                intent.putExtra("chatType", 2);
                // The listener is set before the adapter exists, but rows can only be tapped once
                // the adapter is attached, so groupAdapter is set by then. chatType 2 marks a
                // group chat, and the group id travels under the userId key.
                intent.putExtra("userId", groupAdapter.getItem(position).getGroupId());
                startActivityForResult(intent, 0);
            }
        });



    }

    private void initView() {
        mRl_group = (RelativeLayout) findViewById(R.id.rl_newgroup);
        mListViewGroup = (ListView) findViewById(R.id.listViewGroup);
        mLl_group = (LinearLayout) findViewById(R.id.ll_group);
        mRl_newclassname = (RelativeLayout) findViewById(R.id.rl_newclassname);
        mListViewClass = (ListView) findViewById(R.id.listViewClass);
        mIv_back = (ImageView) findViewById(R.id.iv_back);

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Checking for a repeat count of 0 means a held key acts once rather than on every repeat
        // event.
        if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
            //直接退到主界面
            Intent intent = new Intent(this,MainStartActivity.class);
            intent.putExtra("EXTRA_CURRENT_MENU_ID",1);
            startActivity(intent);
            // Finishing removes this screen, so returning from the main screen does not land here
            // again.
            finish();
            handled = true;
        } else {
            // Every key other than an unrepeated back press keeps the default behaviour.
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                //直接退到主界面
                Intent intent = new Intent(this,MainStartActivity.class);
                intent.putExtra("EXTRA_CURRENT_MENU_ID",1);
                startActivity(intent);
                finish();
                break;
        }
    }
    /**
     * Lists EMGroup names in em_row_group rows, and tapping a name opens that group's chat the
     * same way the main list does.
     */
    private class GroupNameAdapter extends BaseAdapter {

        Context context;
        private LayoutInflater mInflater;
        private List<EMGroup> mGroupsName;
        public GroupNameAdapter(Context context, List<EMGroup> mGroupsName) {
            this.context =context;
            mInflater = LayoutInflater.from(context);
            this.mGroupsName = mGroupsName;
        }
        @Override
        public int getCount() {
            return mGroupsName.size();
        }

        @Override
        public Object getItem(int position) {
            return mGroupsName.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Each row reports id 0, so the id passed to click listeners does not identify a
            // group; the position does.
            return 0;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A null convertView means no recycled row is available, so one is inflated and its
            // lookups are cached in a tag; later binds reuse that holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(
                        R.layout.em_row_group, null);

                holder.tv_groupname = (TextView) convertView.findViewById(R.id.groupname);
                holder.rl_groupListName = (RelativeLayout) convertView.findViewById(R.id.grouplistname);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv_groupname.setText(mGroupsName.get(position).getGroupName());
            // A new listener is set on every bind and captures this call's final position, so a
            // recycled row opens the group it now shows rather than the one it showed before.
            holder.tv_groupname.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(GroupsActivity.this, ECChatActivity.class);
                    intent.putExtra("chatType", 2);
                    intent.putExtra("userId", mGroupsName.get(position).getGroupId());
                    startActivityForResult(intent, 0);
                }
            });


            return convertView;
        }

        class ViewHolder {
            public RelativeLayout rl_groupListName;
            public TextView tv_groupname;

        }


    }
}
