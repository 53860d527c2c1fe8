/*
 * Shows the conversation list fragment and registers itself with the app-wide activity manager. A
 * first back press opens the main start activity with menu id 2 instead of only closing this
 * screen.
 */
package com.fenrilio.young.ease;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.fenrilio.young.R;
import com.fenrilio.young.activity.AppManager;
import com.fenrilio.young.activity.MainStartActivity;

public class EMConversationActivity extends FragmentActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.em_conversation_activity);

		AppManager.getInstance().addActivity(this);

		ConversationListFragment conversationListFragmen = new ConversationListFragment();

		getSupportFragmentManager().beginTransaction().add(R.id.ec_layout_communication, conversationListFragmen)
				.commit();

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// A repeat count of 0 means only the initial press is handled, not auto-repeat events from
		// holding the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			Intent intent = new Intent(this, MainStartActivity.class);
			intent.putExtra("EXTRA_CURRENT_MENU_ID", 2);
			startActivity(intent);
			// Finishing keeps this screen from remaining under the newly started main screen.
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
