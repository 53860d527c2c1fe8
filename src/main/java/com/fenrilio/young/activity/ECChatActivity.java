/*
 * Hosts a MyChatFragment and passes the intent extras unchanged as its arguments, so the fragment
 * reads chatType and userId itself.
 */
package com.fenrilio.young.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.fenrilio.young.R;
import com.fenrilio.young.ease.MyChatFragment;

/**
 * 环信聊天界面：extras chatType、userId（单聊对方账号或群ID）交给MyChatFragment
 */
public class ECChatActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_conversation_activity);
        AppManager.getInstance().addActivity(this);
        MyChatFragment chatFragment = new MyChatFragment();
        chatFragment.setArguments(getIntent().getExtras());
        // The fragment is placed in ec_layout_communication; setArguments is called before the
        // transaction, while the fragment is not yet attached.
        getSupportFragmentManager().beginTransaction().add(R.id.ec_layout_communication, chatFragment)
                .commit();
    }
}
