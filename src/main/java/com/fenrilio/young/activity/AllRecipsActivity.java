/*
 * Shows the recipes stored on the device for one child, one row per meal, in weekly order.
 * Choosing a child in the spinner calls showRecipes, which reads that child's rows from
 * RecipesSqlite and keeps only those whose food time code getFoodTime can decode. It then sorts
 * the kept rows by that code and refreshes the list. The code is a weekday letter A to G followed
 * by a meal digit 1 to 3, so for example "C2" is shown as 星期三 午餐.
 */
package com.fenrilio.young.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenrilio.young.R;
import com.fenrilio.young.model.RecipesInfo;
import com.fenrilio.young.sqilte.RecipesSqlite;
import com.fenrilio.young.tool.BaseActivity;
import com.fenrilio.young.tool.Tool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 全部食谱：本地保存的一周食谱，按星期和餐次排列
 */
public class AllRecipsActivity extends BaseActivity {

    /**
     * The index of a code's first character in this string gives the weekday, from A for Monday to
     * G for Sunday, matching the order of WEEK_NAME.
     */
    private static final String WEEK = "ABCDEFG";
    private static final String[] WEEK_NAME = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};
    private static final String[] MEAL_NAME = {"早餐", "午餐", "晚餐"};

    private Context ctx;
    private ImageView mIv_nodata;
    private List<RecipesInfo> mList = new ArrayList<RecipesInfo>();
    private RecipesAdapter mAdapter = new RecipesAdapter();
    private RecipesSqlite recipesSqlite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_recips);
        AppManager.getInstance().addActivity(this);
        ctx = this;
        recipesSqlite = new RecipesSqlite(ctx);
        mIv_nodata = (ImageView) findViewById(R.id.iv_nodata);
        ((ListView) findViewById(R.id.listview)).setAdapter(mAdapter);
        findViewById(R.id.tv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Spinner position i is used as index i into userID, so both lists must list the children
        // in the same order; the list is final so the listener can read it.
        final List<String> userID = Tool.getUserID(ctx);
        Spinner spinner_user = (Spinner) findViewById(R.id.spinner_user);
        spinner_user.setAdapter(new ArrayAdapter<String>(ctx, R.layout.list_achievement_spinner,
                R.id.tv_home_spinner, Tool.getChildrenUserName(ctx)));
        spinner_user.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A Spinner also reports its initial selection, so the first child's recipes load
                // without a tap.
                showRecipes(userID.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void showRecipes(String userID) {
        // The list is rebuilt in place because the adapter reads mList directly.
        mList.clear();
        for (RecipesInfo info : recipesSqlite.query(userID)) {
            // Rows with a missing or unknown code are dropped, so the sort and getView never see
            // an entry that getFoodTime cannot name.
            if (getFoodTime(info.getFoodTime()) != null) {
                mList.add(info);
            }
        }
        Collections.sort(mList, new Comparator<RecipesInfo>() {
            @Override
            public int compare(RecipesInfo lhs, RecipesInfo rhs) {
                // Plain string order on the trimmed code sorts by weekday letter first and then by
                // meal digit, e.g. "A3" comes before "B1"; longer codes also compare on their
                // later characters.
                return lhs.getFoodTime().trim().compareTo(rhs.getFoodTime().trim());
            }
        });
        mIv_nodata.setVisibility(mList.size() == 0 ? View.VISIBLE : View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    private String getFoodTime(String foodTime) {
        // Returns null for a null code or one shorter than two characters after trimming; for
        // example " B1 " trims to "B1" and gives 星期二 早餐.
        if (foodTime == null || foodTime.trim().length() < 2) {
            return null;
        }
        int week = WEEK.indexOf(foodTime.trim().charAt(0));
        // Meal digit '1', '2' or '3' maps to index 0 to 2 of MEAL_NAME; any other character gives
        // -1, and the method returns null.
        int meal = "123".indexOf(foodTime.trim().charAt(1));
        if (week < 0 || meal < 0) {
            return null;
        }
        return WEEK_NAME[week] + " " + MEAL_NAME[meal];
    }

    class RecipesAdapter extends BaseAdapter {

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
            if (convertView == null) {
                convertView = LayoutInflater.from(ctx).inflate(R.layout.recips_detail, null);
            }
            RecipesInfo info = mList.get(position);
            ImageView iv_food_icon = (ImageView) convertView.findViewById(R.id.iv_food_icon);
            ((TextView) convertView.findViewById(R.id.tv_food_name))
                    .setText(getFoodTime(info.getFoodTime()) + "：" + info.getFoodName());
            // A null url shows the no_pic placeholder. The image is set on every call because rows
            // are recycled.
            if (info.getUrl() != null) {
                Glide.with(ctx).load(info.getUrl()).into(iv_food_icon);
            } else {
                iv_food_icon.setImageResource(R.drawable.no_pic);
            }
            return convertView;
        }
    }
}
