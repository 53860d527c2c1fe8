/*
 * Shows a list of OneWeekNewInfo items as rows of time, activity and name, reusing row views
 * through a ViewHolder stored as the view tag. The adapter keeps the list reference it was given,
 * so later changes to that list appear after notifyDataSetChanged.
 */
package com.fenrilio.young.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrilio.young.R;
import com.fenrilio.young.model.OneWeekNewInfo;

import java.util.List;

/**
 * 一周活动列表
 */
public class OneWeekAdapter extends BaseAdapter {

	Context mContext;
	List<OneWeekNewInfo> mList;

	public OneWeekAdapter(Context mContext, List<OneWeekNewInfo> mList) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row's first use inflates it and caches its three TextViews in the tag; recycled rows
		// take them from the tag and skip the findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_one_week, null);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_act = (TextView) convertView.findViewById(R.id.tv_act);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OneWeekNewInfo info = mList.get(position);
		holder.tv_time.setText(info.getTimez());
		holder.tv_act.setText(info.getAct());
		holder.tv_name.setText(info.getJsname());
		return convertView;
	}

	/**
	 * One holder per inflated row, keeping that row's three text views.
	 */
	class ViewHolder {
		TextView tv_time;
		TextView tv_act;
		TextView tv_name;
	}
}
