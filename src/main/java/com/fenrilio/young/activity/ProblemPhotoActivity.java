/*
 * Pages through the images named by the comma-separated "pic" extra, starting at the index given
 * in "position". initData splits the string and builds one PhotoView per URL, each loaded through
 * Picasso with placeholder and error images. It hands these prebuilt views to VpAdapter, which
 * adds them to the ViewPager and removes them as pages come and go. A counter shows the current
 * page followed by "/", next to the total, and changes on each page selection. Tapping any photo
 * finishes the activity.
 */
package com.fenrilio.young.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.fenrilio.young.R;
import com.fenrilio.young.tool.BaseActivity;
import com.itheima.library.PhotoView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ProblemPhotoActivity extends BaseActivity {

    /**
     * These three view fields are assigned by the generated binder when ButterKnife.bind runs.
     */
    ViewPager mViewpager;
    TextView mTvNowcount;
    TextView mTvTotle;

    private String mUrl;
    private String mPic;
    private String mPosition;

    /**
     * The URLs and the views built from them share indexes, so page i shows imgList entry i.
     */
    ArrayList<String> imgList = new ArrayList<>();
    ArrayList<PhotoView> imgViewList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_photo);
        ButterKnife.bind(this);
        AppManager.getInstance().addActivity(this);
        mPic = getIntent().getStringExtra("pic");
        mPosition = getIntent().getStringExtra("position");
        initData();
    }

    private void initData() {
        String[] urls;
        // For example, "a,b,c" gives three pages. A string with no comma gives a single page.
        if (mPic.contains(",")) {
            urls = mPic.split(",");
        } else {
            urls = new String[1];
            urls[0] = mPic;
        }
        for (int i = 0; i < urls.length; i++) {
            imgList.add(urls[i]);
        }
        // Every page view is built and starts loading up front, rather than when its page is first
        // shown.
        for (int i = 0; i < imgList.size(); i++) {
            PhotoView photoView = new PhotoView(ProblemPhotoActivity.this);
            photoView.enable();
            Picasso.with(ProblemPhotoActivity.this)
                    .load(imgList.get(i))
                    .placeholder(R.drawable.loading)
                    .error(R.drawable.no_pic)
                    .into(photoView);
            imgViewList.add(photoView);
        }
        VpAdapter mAdapter = new VpAdapter();
        mViewpager.setAdapter(mAdapter);
        // The position extra is zero-based. For example, a position of "1" with three images shows
        // "2/" followed by "3".
        mTvNowcount.setText(Integer.parseInt(mPosition)+1+"/");
        mTvTotle.setText(String.valueOf(imgViewList.size()));
        // This is called after setAdapter, so the pager already has its pages when it jumps to the
        // requested index.
        mViewpager.setCurrentItem(Integer.parseInt(mPosition));
        mViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // i is zero-based, so the first page shows "1/".
                mTvNowcount.setText(i + 1 + "/");
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private class VpAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // This returns 0 for an empty list, in which case the pager shows no pages.
            if (null != imgViewList && imgViewList.size() > 0) {
                return imgViewList.size();
            } else
                return 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key object, so plain identity is
            // enough here.
            return view == object;
        }

        /**
         * The view is only removed from the pager. It stays in imgViewList and is added back if
         * its page is shown again.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        /**
         * The same prebuilt view is added again whenever its page comes back. The click listener
         * is set each time, so a tap on any page finishes the activity.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager) container).addView(imgViewList.get(position));
            imgViewList.get(position).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            return imgViewList.get(position);
        }
    }
}
