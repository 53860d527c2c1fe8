// Stand-in for the EaseUI kit (not served): the chat screen, given "chatType" and "userId" (the user or group)
// as arguments. Nobody is signed in to the chat service, so the conversation holds no messages
// and none can be fetched.
package com.hyphenate.easeui.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

import java.util.ArrayList;
import java.util.List;

public class EaseChatFragment extends Fragment {
    protected int chatType;
    protected String toChatUsername;
    protected EaseTitleBar titleBar;
    protected GroupListener groupListener;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected ListView listView;
    protected final List<EMMessage> conversation = new ArrayList<>();
    private ArrayAdapter<EMMessage> adapter;

    public interface EaseChatFragmentHelper {
        void onSetMessageAttributes(EMMessage message);

        void onEnterToChatDetails();

        void onAvatarClick(String username);

        void onAvatarLongClick(String username);

        boolean onMessageBubbleClick(EMMessage message);

        void onMessageBubbleLongClick(EMMessage message);

        boolean onExtendMenuItemClick(int itemId, View view);

        EaseCustomChatRowProvider onSetCustomChatRowProvider();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        titleBar = new EaseTitleBar(getContext());
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (48 * getResources().getDisplayMetrics().density)));
        swipeRefreshLayout = new SwipeRefreshLayout(getContext());
        listView = new ListView(getContext());
        swipeRefreshLayout.addView(listView);
        root.addView(swipeRefreshLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        chatType = args.getInt(EaseConstant.EXTRA_CHAT_TYPE, EaseConstant.CHATTYPE_SINGLE);
        toChatUsername = args.getString(EaseConstant.EXTRA_USER_ID);
        setUpView();
    }

    protected void setUpView() {
        titleBar.setTitle(toChatUsername);
        if (chatType == EaseConstant.CHATTYPE_GROUP) {
            groupListener = new GroupListener();
            EMClient.getInstance().groupManager().addGroupChangeListener(groupListener);
        } else if (chatType == EaseConstant.CHATTYPE_CHATROOM) {
            onChatRoomViewCreation();
        }
        if (chatType != EaseConstant.CHATTYPE_CHATROOM) {
            onConversationInit();
            onMessageListInit();
        }
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setRefreshLayoutListener();
    }

    protected void onChatRoomViewCreation() {
        if (EMClient.getInstance().isLoggedInBefore()) {
            onConversationInit();
            onMessageListInit();
        }
    }

    /**
     * Only empties the local list, whereas EaseUI loads the stored conversation with this user or
     * group from the chat client.
     */
    protected void onConversationInit() {
        conversation.clear();
    }

    protected void onMessageListInit() {
        // Each row shows the message's toString text in a plain list layout, where EaseUI draws
        // chat bubbles.
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, conversation);
        listView.setAdapter(adapter);
    }

    protected void setRefreshLayoutListener() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh only stops the spinner, whereas EaseUI loads older messages
                // here.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    protected void forwardMessage(String forwardMsgId) {
        for (EMMessage message : new ArrayList<>(conversation)) {
            if (message.getMsgId().equals(forwardMsgId)) {
                // Appends the same message again and sends nothing, whereas EaseUI sends a new
                // copy of the found message to this chat.
                conversation.add(message);
                refresh();
                return;
            }
        }
    }

    protected void emptyHistory() {
        conversation.clear();
        refresh();
    }

    protected void toGroupDetails() {
        EMGroup group = EMClient.getInstance().groupManager().getGroup(toChatUsername);
        if (group != null && this instanceof EaseChatFragmentHelper) {
            ((EaseChatFragmentHelper) this).onEnterToChatDetails();
        }
    }

    protected void onBackPressed() {
        getActivity().finish();
    }

    private void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public class GroupListener implements EMGroupChangeListener {

        @Override
        public void onUserRemoved(String groupId, String groupName) {
            leave(groupId);
        }

        @Override
        public void onGroupDestroyed(String groupId, String groupName) {
            leave(groupId);
        }

        private void leave(String groupId) {
            if (groupId.equals(toChatUsername) && getActivity() != null) {
                getActivity().finish();
            }
        }
    }
}
