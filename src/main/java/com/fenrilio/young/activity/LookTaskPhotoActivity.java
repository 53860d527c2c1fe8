/*
 * Shows one image from the URL passed in the launching intent under "url", as the only page of a
 * view pager. Tapping the image closes the screen. onCreate binds the pager, then initData builds
 * the photo view, starts the Picasso load into it and gives the pager an adapter. The adapter
 * serves its pages from the one-element imgViewList.
 */
package com.fenrilio.young.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.fenrilio.young.R;
import com.fenrilio.young.tool.BaseActivity;
import com.itheima.library.PhotoView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 查看图片
 */
public class LookTaskPhotoActivity extends BaseActivity {

	ViewPager mViewpager;
	ArrayList<PhotoView> imgViewList = new ArrayList<>();
	private String mUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_look_pooto);
		// Must come after setContentView so the pager can be found; initData needs mViewpager to
		// be set.
		ButterKnife.bind(this);
		AppManager.getInstance().addActivity(this);
		mUrl = getIntent().getStringExtra("url");
		initData();
	}

	private void initData() {

		PhotoView viewItem = new PhotoView(this);
		viewItem.enable();
		// Shows the loading drawable until the image arrives, and the no_pic drawable if the load
		// fails.
		Picasso.with(this)
			   .load(mUrl)
			   .placeholder(R.drawable.loading)
			   .error(R.drawable.no_pic)
			   .into(viewItem);
		
		imgViewList.add(viewItem);
		VpAdapter mVpAdapter = new VpAdapter();
		mViewpager.setAdapter(mVpAdapter);

	}

	private class VpAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// Zero for an empty list; here the count is one, since initData adds a single view.
			return imgViewList != null && imgViewList.size() > 0 ? imgViewList
					.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page is the view itself, because instantiateItem returns the same view it
			// added.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			((ViewPager) container).addView(imgViewList.get(position));
			imgViewList.get(position).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			return imgViewList.get(position);

		}
	}

}
