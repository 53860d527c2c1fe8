/*
 * Lets the user open either the student or the teacher address list, forwarding the photo path or
 * video bitmap extra and the origin string "choice". The return button uses "choice" to pick which
 * screen to go back to. Because "choice" is static, it outlives this instance: a later launch
 * whose extra is null or at most two characters long keeps the earlier value.
 */
package com.fenrilio.young.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrilio.young.R;
import com.fenrilio.young.tool.BaseActivity;

public class ChoiceMaillistActivity extends BaseActivity implements OnClickListener {
	private TextView tv_xs_addresslist;
	private TextView tv_js_addresslist;
	private ImageView iv_trturn_address;
	private Context ctx;
	private String photoPath = null;
	private String videoBitmap = null;  
	private static String choice;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice_maillist);
		AppManager.getInstance().addActivity(this);
		ctx = this;
        initView();
        photoPath = getIntent().getStringExtra("PhotoPath");
        videoBitmap = getIntent().getStringExtra("VideoBitmap");
        String ch = getIntent().getStringExtra("choice");
        // A null or short extra leaves the previously stored choice in place.
        if(ch!=null&&ch.length()>2){
            choice = ch;
        }
        
	}

	private void initView() {
		tv_xs_addresslist = (TextView) findViewById(R.id.tv_xs_addresslist);
		tv_js_addresslist = (TextView) findViewById(R.id.tv_js_addresslist);
		iv_trturn_address = (ImageView) findViewById(R.id.iv_trturn_address);

		iv_trturn_address.setOnClickListener(this);
		tv_xs_addresslist.setOnClickListener(this);
		tv_js_addresslist.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every branch falls through to the single startActivity at the end.
		Intent intent = new Intent();
		switch (v.getId()) {
		// A null or unrecognized choice goes to the main screen on menu 0. "ParentChild" and
		// "Communication" both open MessageActivity and differ only in the "source" extra.
		case R.id.iv_trturn_address:
			// 返回
			if(choice==null){ // 没有选择 跳回主页
            intent.setClass(ctx, MainStartActivity.class);
				intent.putExtra("EXTRA_CURRENT_MENU_ID", 0);
			}else if(choice.equals("Video")){  // 录像
				intent.setClass(ctx, VideoActivity.class);
			}else if(choice.equals("Photo")){
				intent.setClass(ctx, PhotoActivity.class);
			}else if(choice.equals("GroupSetingActivity")){
				intent.setClass(ctx, GroupSetingActivity.class);
			}else if (choice.equals("ParentChild")){ //亲子通讯
				intent.putExtra("source", "ParentChild");
				intent.setClass(ctx, MessageActivity.class);
			}else if(choice.equals("Communication")){
				intent.putExtra("source", "Communication");
				intent.setClass(ctx, MessageActivity.class);
			}else{
				intent.setClass(ctx, MainStartActivity.class);
				intent.putExtra("EXTRA_CURRENT_MENU_ID", 0);
			}
			
			break;
		case R.id.tv_xs_addresslist:
			intent.setClass(ctx, StudentMaillistActivity.class);
			// Only one media extra is forwarded. A non-null photoPath takes precedence over
			// videoBitmap.
			if(photoPath == null){
			intent.putExtra("VideoBitmap" , videoBitmap);
			}else{
				intent.putExtra("PhotoPath", photoPath);
			}
			 intent.putExtra("choice",choice);
			// The "ChoiceMaillistActivity" flag is added when choice is null or anything other
			// than "ParentChild" or "Communication".
			if(choice!=null){
				if(!choice.equals("ParentChild")&&!choice.equals("Communication")){ 
					boolean flag = true;
					intent.putExtra("ChoiceMaillistActivity" , flag);
				}else{
					// 不传递值
				}
			}else{
			boolean flag = true;
			intent.putExtra("ChoiceMaillistActivity" , flag);
			}
			break;
		case R.id.tv_js_addresslist:
			intent.setClass(ctx, TeacherMaillistActivity.class);
			if(photoPath == null){
			intent.putExtra("VideoBitmap" , videoBitmap);
			}else{
				intent.putExtra("PhotoPath", photoPath);
			}
			 intent.putExtra("choice",choice);
			if(choice!=null){
				if(!choice.equals("ParentChild")&&!choice.equals("Communication")){
					boolean flag = true;
					intent.putExtra("ChoiceMaillistActivity" , flag);
				}else{
					// 不传递值
				}
			}else{
			boolean flag = true;
			intent.putExtra("ChoiceMaillistActivity" , flag);
			}
			break;
		}
		// Only the three views registered in initView use this listener, so every click here has
		// already set a target class.
		startActivity(intent);
	}
	
	
}
