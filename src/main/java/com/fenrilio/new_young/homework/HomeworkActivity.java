/*
 * Shows one child's homework as seven weekday pages in a tabbed pager. onCreate wires the view
 * model's two LiveData streams: each homework list is split into weekday pages by WeekPageAdapter
 * and the pager jumps to today's page, while each load state toggles the tab strip and the title
 * of the shared empty view. initStudents loads the first child's homework and, when there are
 * several children, adds a picker dialog. Each pick goes through switchStudent, which updates the
 * name label and starts a new load.
 */
package com.fenrilio.new_young.homework;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayoutMediator;
import com.fenrilio.young.R;
import com.fenrilio.young.activity.AppManager;
import com.fenrilio.young.databinding.NewYoungHomeworkActivityBinding;
import com.fenrilio.young.databinding.NewYoungHomeworkEmptyLayoutBinding;
import com.fenrilio.young.tool.Tool;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HomeworkActivity extends AppCompatActivity {

    /**
     * Tab labels, Monday first; index 0 to 6 must match the page order built by WeekPageAdapter
     * and the page chosen in the data observer.
     */
    private static String[] WEEKS = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    private NewYoungHomeworkActivityBinding mBinding;
    private HomeworkViewModel mViewModel;
    // 所有孩子名字
    private String[] mChildren;
    /**
     * Index into mChildren of the selected child, passed back as the checked item so the picker
     * reopens on the current choice; starts at 0 because the first child is loaded first.
     */
    private int mChildrenCheckPos = 0;
    private WeekPageAdapter mAdapter = new WeekPageAdapter();
    NewYoungHomeworkEmptyLayoutBinding mEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewModel = new ViewModelProvider(this).get(HomeworkViewModel.class);
        mBinding = DataBindingUtil.setContentView(this, R.layout.new_young_homework_activity);
        // A single empty view for the pager, shown while it has no pages; the load-state observer
        // changes only its title.
        mEmptyView = NewYoungHomeworkEmptyLayoutBinding.inflate(LayoutInflater.from(this));
        mAdapter.setEmptyView(mEmptyView.getRoot());
        mBinding.toolbar.setNavigationOnClickListener(v -> finish());
        mBinding.viewPager.setAdapter(mAdapter);

        mViewModel.getHomeworkData().observe(this, schoolDataInfos -> {
            mAdapter.setHomeworkData(schoolDataInfos);
            // 打开时默认定位到当前日期
            Calendar calendar = Calendar.getInstance();
            // 当前时间
            calendar.setTime(new Date());
            // DAY_OF_WEEK counts from Sunday = 1 to Saturday = 7, so the switch remaps it to the
            // Monday-first page index, e.g. Sunday (1) goes to page 6. This runs on every data
            // emission, so switching child also returns to today's page without animation.
            int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
            switch (weekDay) {
                case Calendar.MONDAY:
                    mBinding.viewPager.setCurrentItem(0, false);
                    break;
                case Calendar.TUESDAY:
                    mBinding.viewPager.setCurrentItem(1, false);
                    break;
                case Calendar.WEDNESDAY:
                    mBinding.viewPager.setCurrentItem(2, false);
                    break;
                case Calendar.THURSDAY:
                    mBinding.viewPager.setCurrentItem(3, false);
                    break;
                case Calendar.FRIDAY:
                    mBinding.viewPager.setCurrentItem(4, false);
                    break;
                case Calendar.SATURDAY:
                    mBinding.viewPager.setCurrentItem(5, false);
                    break;
                case Calendar.SUNDAY:
                    mBinding.viewPager.setCurrentItem(6, false);
                    break;
            }
        });

        mViewModel.getLoadState().observe(this, loadState -> {
            switch (loadState) {
                case Loading:
                    mBinding.tabLayout.setVisibility(View.INVISIBLE);
                    // Clears the pages so the empty view shows the loading title instead of the
                    // previous child's weeks.
                    mAdapter.setNewInstance(null);
                    mEmptyView.setTitle("加载中");
                    break;
                case Success:
                    mBinding.tabLayout.setVisibility(View.VISIBLE);
                    // Pages are left alone here; the list arrives through the separate homework
                    // LiveData.
                    mEmptyView.setTitle("作业数据为空");
                    break;
                case Error:
                    mBinding.tabLayout.setVisibility(View.INVISIBLE);
                    mAdapter.setNewInstance(null);
                    // The view model sets its hint before it posts Error, so the text matches this
                    // failure.
                    mEmptyView.setTitle(mViewModel.getHint());
                    break;
            }
        });
        // Tab text is looked up in WEEKS by position, so the adapter must never hold more than
        // seven pages.
        new TabLayoutMediator(mBinding.tabLayout, mBinding.viewPager, (tab, position) -> tab.setText(WEEKS[position])).attach();
        initStudents();
    }

    /**
     * 初始化 多个孩子
     */
    private void initStudents() {
        List<String> children = Tool.getChildrenUserName(this);
        // With no children nothing is loaded and the name label stays unset.
        if (children.isEmpty()) {
            return;
        }
        // The first child is loaded at once, matching the default check position 0.
        switchStudent(children.get(0));
        if (children.size() != 1) {
            // 初始化 多个孩子
            mChildren = new String[children.size()];
            for (int i = 0; i < mChildren.length; i++) {
                mChildren[i] = children.get(i);
            }
            mBinding.tvStudentName.setOnClickListener(v -> {
                new MaterialAlertDialogBuilder(this)
                        .setTitle("切换学生")
                        .setSingleChoiceItems(mChildren, mChildrenCheckPos, ((dialog, which) -> {
                            mChildrenCheckPos = which;
                            switchStudent(mChildren[mChildrenCheckPos]);
                            dialog.dismiss();
                        })).show();
            });
        } else {
            // 只有一个孩子
            mBinding.tvStudentName.setCompoundDrawables(null, null, null, null);
        }
    }

    private void switchStudent(String newStudent) {
        mBinding.tvStudentName.setText(newStudent);
        // The student id is looked up from the name; each call starts a new load that makes any
        // earlier one stale.
        mViewModel.loadHomeworkByStudentId(AppManager.getID(newStudent, this));
    }

}
