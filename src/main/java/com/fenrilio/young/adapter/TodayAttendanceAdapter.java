/*
 * Adapts a list of TodayAttendanceBean records to rows showing a picture, a name and a time.
 * getView recycles rows through a ViewHolder kept in the view tag and loads the picture URL with
 * Glide. It also wires each row to open NoticePhotoActivity with that picture.
 */
package com.fenrilio.young.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenrilio.young.R;
import com.fenrilio.young.activity.NoticePhotoActivity;
import com.fenrilio.young.model.TodayAttendanceBean;

import java.util.List;

public class TodayAttendanceAdapter extends BaseAdapter{

	Context mContext;
	/**
	 * Held by reference and never copied here; it must be non-null, since getCount reads its size.
	 */
	List<TodayAttendanceBean> mList;

	public TodayAttendanceAdapter(Context mContext,
			List<TodayAttendanceBean> mList) {
		super();
		this.mContext = mContext;
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are inflated and looked up only for a new row; recycled rows reuse the
		// holder stored in their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_today_attendance, null);
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final TodayAttendanceBean bean = mList.get(position);
		holder.name.setText("姓名：" + bean.getName());
		holder.time.setText("时间：" + bean.getTime());
		Glide.with(mContext).load(bean.getPic()).into(holder.iv_pic);
		// The listener is replaced on every bind, so a recycled row opens the picture of the bean
		// it now shows, not the one it was built for.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, NoticePhotoActivity.class);
				intent.putExtra("pic", bean.getPic());
				intent.putExtra("position", "0");
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView iv_pic;//头像
		TextView name;//姓名
		TextView time;//时间
	}
}
