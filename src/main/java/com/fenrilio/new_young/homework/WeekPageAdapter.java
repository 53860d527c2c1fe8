/*
 * Pager adapter whose pages each hold one weekday's homework. setHomeworkData sorts entries into
 * seven Monday-first lists by their date and replaces all pages. convert gives each page a
 * RecyclerView with a new HomeworkAdapter and an empty view. Tapping an entry opens a dialog with
 * its title and content, and tapping its photo opens LookTaskPhotoActivity with the picture URL.
 */
package com.fenrilio.new_young.homework;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.fenrilio.young.R;
import com.fenrilio.young.activity.LookTaskPhotoActivity;
import com.fenrilio.young.databinding.NewYoungHomeworkEmptyLayoutBinding;
import com.fenrilio.young.model.SchoolDataInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WeekPageAdapter extends BaseQuickAdapter<List<SchoolDataInfo>, BaseViewHolder> {

    public WeekPageAdapter() {
        super(R.layout.new_young_homework_page);
    }

    public void setHomeworkData(List<SchoolDataInfo> schoolDataInfos) {
        // Seven lists are always built, empty or not, so the pager always has exactly the seven
        // pages the tabs expect.
        List<List<SchoolDataInfo>> weekLists = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            weekLists.add(new ArrayList<>());
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Only the weekday decides the page, so entries for two different Mondays both land on
        // page 0.
        for (SchoolDataInfo schoolDataInfo : schoolDataInfos) {
            try {
                String s = schoolDataInfo.getDate();
                Calendar calendar = Calendar.getInstance();
                // 防止收到 3333-02-01 14:59:51 带时分秒 的数据时 解析异常
                String[] ss = s.split(" ");
                calendar.setTime(sdf.parse(ss[0]));
                // DAY_OF_WEEK counts from Sunday = 1, so Monday maps to index 0 and Sunday to
                // index 6.
                int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
                switch (weekDay) {
                    case Calendar.MONDAY:
                        weekLists.get(0).add(schoolDataInfo);
                        break;
                    case Calendar.TUESDAY:
                        weekLists.get(1).add(schoolDataInfo);
                        break;
                    case Calendar.WEDNESDAY:
                        weekLists.get(2).add(schoolDataInfo);
                        break;
                    case Calendar.THURSDAY:
                        weekLists.get(3).add(schoolDataInfo);
                        break;
                    case Calendar.FRIDAY:
                        weekLists.get(4).add(schoolDataInfo);
                        break;
                    case Calendar.SATURDAY:
                        weekLists.get(5).add(schoolDataInfo);
                        break;
                    case Calendar.SUNDAY:
                        weekLists.get(6).add(schoolDataInfo);
                        break;
                }
            } catch (Exception e) {
                // An entry whose date is missing or does not parse is logged and left off every
                // page.
                e.printStackTrace();
            }
        }
        // 设置数据
        setNewInstance(weekLists);
    }

    @Override
    protected void convert(BaseViewHolder holder, List<SchoolDataInfo> item) {
        RecyclerView recyclerView = holder.getView(R.id.recycler_view);
        // A new empty view is inflated for each bind because one view cannot be attached to two
        // lists.
        NewYoungHomeworkEmptyLayoutBinding emptyLayoutBinding = NewYoungHomeworkEmptyLayoutBinding.inflate(LayoutInflater.from(getContext()));
        emptyLayoutBinding.setTitle("无作业或暂未布置作业");
        // A new adapter is made for each bind, over that page's list.
        HomeworkAdapter adapter = new HomeworkAdapter(item);
        // 设置空布局
        adapter.setEmptyView(emptyLayoutBinding.getRoot());

        // 列表 item 点击事件
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                SchoolDataInfo schoolDataInfo = (SchoolDataInfo) adapter.getItem(position);
                new MaterialAlertDialogBuilder(getContext())
                        .setTitle(schoolDataInfo.getTitle())
                        .setMessage(schoolDataInfo.getContent())
                        .setPositiveButton("确定", null)
                        .show();
            }
        });
        // Child clicks fire only for registered ids, so photo taps reach the listener below only
        // because of this call.
        adapter.addChildClickViewIds(R.id.iv_photo);
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                SchoolDataInfo schoolDataInfo = (SchoolDataInfo) adapter.getItem(position);
                switch (view.getId()) {
                    // 打开 照片查看
                    case R.id.iv_photo:
                        Intent intent = new Intent(getContext(), LookTaskPhotoActivity.class);
                        intent.putExtra("url", schoolDataInfo.getPicurl());
                        getContext().startActivity(intent);
                        break;
                }
            }
        });

        // A layout manager is set on each bind, as the page view may be reused for a different
        // weekday.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }
}
