/*
 * Adapts a list of EMGroup objects to an ArrayAdapter-backed list, showing each group's name in
 * one row.
 */
package com.fenrilio.young.easegroup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.hyphenate.chat.EMGroup;
import com.fenrilio.young.R;

import java.util.List;

/**
 * 已加入的环信群列表，每行显示群名称
 */
public class GroupAdapter extends ArrayAdapter<EMGroup> {

    private LayoutInflater inflater;

    public GroupAdapter(Context context, int res, List<EMGroup> groups) {
        super(context, res, groups);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated from em_row_group only when there is no recycled view; a recycled row
        // just has its name text replaced. The res id given to the constructor is used only by
        // ArrayAdapter.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.em_row_group, null);
        }
        ((TextView) convertView.findViewById(R.id.groupname)).setText(getItem(position).getGroupName());
        return convertView;
    }
}
