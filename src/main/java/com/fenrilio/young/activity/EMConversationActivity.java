/*
 * Shows the em_conversation_activity layout and, on creation, a short toast about IM-related
 * navigation; it has no other behaviour.
 */
package com.fenrilio.young.activity;

import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.fenrilio.young.R;

public class EMConversationActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_conversation_activity);
        Toast.makeText(this,"IM 相关跳转内容",Toast.LENGTH_SHORT).show();
    }
}
