/*
 * A fragment screen that waits for a location fix, then asks a TCP service for survey, training
 * and school-safety items for those coordinates and fills fixed slots on the page with them. A
 * second background request checks how many survey and safety items changed since a stored time
 * and shows a dialog with the counts. onCreateView binds the views, wires clicks and starts both
 * flows. Each fix starts GetData on a worker thread; its reply goes to mHandler, which parses it
 * into mFindInfo through analysisFindData. UpdateCount reads the "time" value in the "count"
 * preferences, and its reply goes to handler, which rewrites that value. Item taps do nothing
 * until mFindInfo holds enough entries, and the book entry waits for coordinates.
 */
package com.fenrilio.young.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.fenrilio.young.R;
import com.fenrilio.young.analysis.FindLifeAnalysis;
import com.fenrilio.young.analysis.InquireMode;
import com.fenrilio.young.model.FindLifeMode;
import com.fenrilio.young.model.SchoolSafeModel;
import com.fenrilio.young.model.TrainingMode;
import com.fenrilio.young.network.TCPNewSendAndReceive;
import com.squareup.picasso.Picasso;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * One onClick switch serves all ten views registered in initListener, dispatching on the clicked
 * view's id.
 */
public class Txl1 extends Fragment implements View.OnClickListener {
    private View view;
    private Context ctx;
    private LinearLayout mLl_inquire, mLl_book, mLl_school_safe, mLl_location;
    private ImageView mIv_safe1, mIv_safe2, mIv_dc, mImg1, mImg2, mImg3;
    private TextView mTv_safe1, mTv_safe2, mTvTitle, mTvJianjie, mTvCount, mTvDate, mTvTrainingName1, mTvTrainingName2, mTvTrainingName3;
    private RelativeLayout mRl_safe1, mRl_safe2;
    private LinearLayout mLlNewsDc;
    /**
     * Last parsed reply from GetData; null until the first reply arrives and replaced on every
     * later one, which onClick and mHandler both read.
     */
    private FindLifeMode mFindInfo;
    private LocationManager mLocationManager;
    private String locationProvider;
    private static final int REQUEST_LOCATION_PERMISSIONS = 10;
    /**
     * Kept as strings straight from the last fix; both stay null until a fix arrives, which is
     * what the book entry checks before opening.
     */
    private String mLongitude, mLatitude;
    private LinearLayout mLlLoading;
    private SharedPreferences spUser;
    private String userName;
    /**
     * Read in initData before UpdateCount starts; an empty value makes UpdateCount omit the time
     * parameter and store the current date instead.
     */
    private String time;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.txl, null);
        ctx = getActivity();
        AppManager.getInstance().addActivity(ctx);
        // initView must run first, because initListener and initData dereference the bound views,
        // and the threads started in initData post replies that touch them.
        initView();
        initListener();
        initData();
        return view;
    }

    private void initListener() {
        mLlNewsDc.setOnClickListener(this);
        mImg1.setOnClickListener(this);
        mImg2.setOnClickListener(this);
        mImg3.setOnClickListener(this);
        mRl_safe1.setOnClickListener(this);
        mRl_safe2.setOnClickListener(this);
        mLl_inquire.setOnClickListener(this);
        mLl_book.setOnClickListener(this);
        mLl_school_safe.setOnClickListener(this);
        mLl_location.setOnClickListener(this);
    }

    private void initView() {
        mLl_inquire = (LinearLayout) view.findViewById(R.id.ll_inquire);
        mLl_book = (LinearLayout) view.findViewById(R.id.ll_book);
        mLl_school_safe = (LinearLayout) view.findViewById(R.id.ll_school_safe);
        mLl_location = (LinearLayout) view.findViewById(R.id.ll_location);
        mIv_safe1 = (ImageView) view.findViewById(R.id.img_safe1);
        mIv_safe2 = (ImageView) view.findViewById(R.id.img_safe2);
        mTv_safe1 = (TextView) view.findViewById(R.id.tv_safe1);
        mTv_safe2 = (TextView) view.findViewById(R.id.tv_safe2);
        mRl_safe1 = (RelativeLayout) view.findViewById(R.id.rl_safe1);
        mRl_safe2 = (RelativeLayout) view.findViewById(R.id.rl_safe2);
        mTvTitle = (TextView) view.findViewById(R.id.tv_title5);
        mTvJianjie = (TextView) view.findViewById(R.id.tv_jianjie5);
        mTvCount = (TextView) view.findViewById(R.id.tv_count5);
        mTvDate = (TextView) view.findViewById(R.id.tv_date5);
        mLlNewsDc = (LinearLayout) view.findViewById(R.id.ll_news_dc);
        mImg1 = (ImageView) view.findViewById(R.id.img1);
        mImg2 = (ImageView) view.findViewById(R.id.img2);
        mImg3 = (ImageView) view.findViewById(R.id.img3);
        mTvTrainingName1 = (TextView) view.findViewById(R.id.tv_training_name1);
        mTvTrainingName2 = (TextView) view.findViewById(R.id.tv_training_name2);
        mTvTrainingName3 = (TextView) view.findViewById(R.id.tv_training_name3);
        mLlLoading = (LinearLayout) view.findViewById(R.id.ll_loading1);
    }

    private void initData() {
        SharedPreferences pref = getActivity().getSharedPreferences("count", Context.MODE_PRIVATE);
        if (pref != null) time = pref.getString("time", "");
        // The update check runs independently of location, so its dialog can appear even when no
        // fix is ever obtained.
        new Thread(new UpdateCount()).start();//验证后台调查列表和校园安全是否有更新
        List<String> permissionsList = new ArrayList<>();
        // On API 23 and above only the permissions still missing are requested, and the answer
        // comes back through onRequestPermissionsResult; older versions grant them at install
        // time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ctx.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            if (ctx.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                permissionsList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            if (permissionsList.size() == 0) getLocation();
            else requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), REQUEST_LOCATION_PERMISSIONS);
        } else getLocation();
        // getLocation runs once more here regardless of the branch; while permission is still
        // missing it only shows a toast and returns.
        getLocation();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LOCATION_PERMISSIONS:
                // Only the first result is checked, so when fine and coarse were both requested, a
                // denied fine permission shows the toast even if coarse was granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) getLocation();
                else Toast.makeText(ctx, "该功能需要开启定位权限", Toast.LENGTH_SHORT).show();
                break;
            default:
                // Request codes other than the location one go to the superclass unchanged.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void getLocation() {
        mLocationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);//设置为最大精度
        criteria.setAltitudeRequired(false);//不获取海拔信息
        criteria.setBearingRequired(false);//不获取方位信息
        criteria.setCostAllowed(true);//是否允许付费
        criteria.setPowerRequirement(Criteria.POWER_LOW);//低功耗
        // With enabledOnly set to true, the result is null when no enabled provider fits; nothing
        // is then registered and the coordinates stay null.
        locationProvider = mLocationManager.getBestProvider(criteria, true);
        if (locationProvider == null) return;
        // Either fine or coarse permission is enough to register; without both, the listener is
        // not registered.
        if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(ctx, "请开启权限", Toast.LENGTH_SHORT).show();
            return;
        }
        // Fixes come at most every 3000 ms and 10 m of movement, and every fix delivered starts a
        // new GetData request until onDestroyView removes the listener.
        mLocationManager.requestLocationUpdates(locationProvider, 3000, 10, locationListener);
    }

    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                // String.valueOf on a double never yields null or an empty string, so any non-null
                // location reaches the request branch below.
                mLongitude = String.valueOf(location.getLongitude());
                mLatitude = String.valueOf(location.getLatitude());
                if (mLongitude == null || mLongitude.equals("") || mLatitude == null || mLatitude.equals("")) {
                    Toast.makeText(ctx, "没有获取到经纬度", Toast.LENGTH_SHORT).show();
                } else {
                    // Shown before the request starts; mHandler hides it after every reply,
                    // including an empty one.
                    mLlLoading.setVisibility(View.VISIBLE);
                    new Thread(new GetData()).start();
                }
            } else Toast.makeText(ctx, "没有获取到经纬度，请重试", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
        }

        @Override
        public void onProviderEnabled(String s) {
        }

        @Override
        public void onProviderDisabled(String s) {
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the listener stops further fixes and so further GetData requests after the view
        // is gone; the manager is null only if getLocation never ran.
        if (mLocationManager != null) mLocationManager.removeUpdates(locationListener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_inquire:
                startActivity(new Intent(ctx, QuestionaryActivity.class));
                break;
            case R.id.ll_book:
                // Coordinates stay null until the first fix, so a tap before then only shows a
                // waiting message.
                if (mLongitude == null || mLatitude == null)
                    Toast.makeText(ctx, "正在获取位置信息，请稍后", Toast.LENGTH_SHORT).show();
                else {
                    Intent intent = new Intent(ctx, GoodBookActivity.class);
                    intent.putExtra("longitude", mLongitude);
                    intent.putExtra("latitude", mLatitude);
                    startActivity(intent);
                }
                break;
            case R.id.ll_school_safe:
                startActivity(new Intent(ctx, SchoolSafeActivity.class));
                break;
            case R.id.rl_safe1:
                // Each slot opens the list entry at its own index, so it needs at least index plus
                // one entries: one for the first safety slot, two for the second.
                if (mFindInfo != null && mFindInfo.getSafeList() != null && mFindInfo.getSafeList().size() != 0) {
                    SchoolSafeModel model = mFindInfo.getSafeList().get(0);
                    Intent intent = new Intent(ctx, SafeUrlActivity.class);
                    intent.putExtra("link", model.getAddr());
                    intent.putExtra("title", model.getTitles());
                    startActivity(intent);
                }
                break;
            case R.id.rl_safe2:
                if (mFindInfo != null && mFindInfo.getSafeList() != null && mFindInfo.getSafeList().size() > 1) {
                    SchoolSafeModel model = mFindInfo.getSafeList().get(1);
                    Intent intent = new Intent(ctx, SafeUrlActivity.class);
                    intent.putExtra("link", model.getAddr());
                    intent.putExtra("title", model.getTitles());
                    startActivity(intent);
                }
                break;
            case R.id.ll_news_dc:
                if (mFindInfo != null && mFindInfo.getInquireList() != null && mFindInfo.getInquireList().size() != 0) {
                    InquireMode model = mFindInfo.getInquireList().get(0);
                    Intent intent = new Intent(ctx, TsetingActivity.class);
                    intent.putExtra("title", model.getTitle());
                    intent.putExtra("content", model.getContent());
                    // The participant count is sent as already formatted text with its suffix, not
                    // as a number.
                    intent.putExtra("num", model.getNum() + "人参与过");
                    intent.putExtra("id", model.getSurveyid());
                    startActivity(intent);
                }
                break;
            case R.id.ll_location:
                break;
            case R.id.img1:
                // The three training images follow the same rule as the safety slots, needing one,
                // two and three entries respectively.
                if (mFindInfo != null && mFindInfo.getTrainingList() != null && mFindInfo.getTrainingList().size() != 0) {
                    TrainingMode model = mFindInfo.getTrainingList().get(0);
                    Intent intent = new Intent(ctx, TrainDetailActivity.class);
                    intent.putExtra("name", model.getName());
                    intent.putExtra("id", model.getSchoolid());
                    startActivity(intent);
                }
                break;
            case R.id.img2:
                if (mFindInfo != null && mFindInfo.getTrainingList() != null && mFindInfo.getTrainingList().size() > 1) {
                    TrainingMode model = mFindInfo.getTrainingList().get(1);
                    Intent intent = new Intent(ctx, TrainDetailActivity.class);
                    intent.putExtra("name", model.getName());
                    intent.putExtra("id", model.getSchoolid());
                    startActivity(intent);
                }
                break;
            case R.id.img3:
                if (mFindInfo != null && mFindInfo.getTrainingList() != null && mFindInfo.getTrainingList().size() > 2) {
                    TrainingMode model = mFindInfo.getTrainingList().get(2);
                    Intent intent = new Intent(ctx, TrainDetailActivity.class);
                    intent.putExtra("name", model.getName());
                    intent.putExtra("id", model.getSchoolid());
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * 1、获取调查表、培训和校园安全数据
     */
    private class GetData implements Runnable {
        /**
         * Runs on a worker thread and reads the coordinate fields at run time, so a later fix may
         * already have replaced the values that triggered it.
         */
        public void run() {
            HashMap<String, String> parameters = new HashMap<>();
            parameters.put("mk", "173");
            parameters.put("opt", "0");
            parameters.put("bs", AppManager.getDate());
            parameters.put("lat", mLatitude);
            parameters.put("lng", mLongitude);
            // With no stored user name the account parameter is sent as an empty string.
            spUser = ctx.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            userName = spUser.getString("USER_NAME", "");
            parameters.put("account", userName);
            // Blocks this worker thread until the exchange ends; the result is handed to the main
            // thread rather than touching views here.
            String result = TCPNewSendAndReceive.SendAndReceive(parameters);
            // A null reply is posted as an empty one, which only hides the loading view.
            if (result != null) {
                Message msg = mHandler.obtainMessage();
                msg.obj = result;
                msg.sendToTarget();
            } else {
                mHandler.obtainMessage(0, "").sendToTarget();
            }
        }
    }

    /**
     * Created without a looper argument, this handler binds to the thread that constructs the
     * fragment, so handleMessage can update views directly.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            // A reply counts as data only if it contains "li" or "br"; the empty string posted for
            // a failed request skips straight to hiding the loading view.
            if (result.contains("li") || result.contains("br")) {
                // Parse errors are caught inside analysisFindData, and whatever its handler
                // collected is returned and stored.
                mFindInfo = analysisFindData(result);
                if (mFindInfo.getInquireList() != null && mFindInfo.getInquireList().size() != 0) {
                    InquireMode inquire = mFindInfo.getInquireList().get(0);
                    mTvTitle.setText(inquire.getTitle());
                    mTvJianjie.setText(inquire.getContent());
                    mTvCount.setText(inquire.getNum() + "人参与");
                    // Only the text before the first space is shown: a value "A B" displays "A",
                    // and a value with no space is shown whole.
                    mTvDate.setText(inquire.getTime().split(" ")[0]);
                }
                List<TrainingMode> trains = mFindInfo.getTrainingList();
                if (trains == null || trains.size() == 0) {

                } else {
                    // Slots are filled by exact count; a list with more than three training
                    // entries fills none of them.
                    if (trains.size() == 1) {
                        mTvTrainingName1.setText(trains.get(0).getName());
                        Picasso.with(ctx).load(trains.get(0).getPic()).into(mImg1);
                    } else if (trains.size() == 2) {
                        mTvTrainingName1.setText(trains.get(0).getName());
                        Picasso.with(ctx).load(trains.get(0).getPic()).into(mImg1);
                        mTvTrainingName2.setText(trains.get(1).getName());
                        Picasso.with(ctx).load(trains.get(1).getPic()).into(mImg2);
                    } else if (trains.size() == 3) {
                        mTvTrainingName1.setText(trains.get(0).getName());
                        Picasso.with(ctx).load(trains.get(0).getPic()).into(mImg1);
                        mTvTrainingName2.setText(trains.get(1).getName());
                        Picasso.with(ctx).load(trains.get(1).getPic()).into(mImg2);
                        mTvTrainingName3.setText(trains.get(2).getName());
                        Picasso.with(ctx).load(trains.get(2).getPic()).into(mImg3);
                    }
                }
                List<SchoolSafeModel> safes = mFindInfo.getSafeList();
                if (safes == null || safes.size() == 0) {

                } else {
                    // One or two safety entries fill the matching slots; three or more leave both
                    // slots unchanged.
                    if (safes.size() == 1) {
                        mTv_safe1.setText(safes.get(0).getTitles());
                        Picasso.with(ctx).load(safes.get(0).getPics()).into(mIv_safe1);
                    } else if (safes.size() == 2) {
                        mTv_safe1.setText(safes.get(0).getTitles());
                        Picasso.with(ctx).load(safes.get(0).getPics()).into(mIv_safe1);
                        mTv_safe2.setText(safes.get(1).getTitles());
                        Picasso.with(ctx).load(safes.get(1).getPics()).into(mIv_safe2);
                    }
                }
            }
            // Runs for every message, so the loading view is hidden whether or not the reply held
            // data.
            mLlLoading.setVisibility(View.GONE);
        }
    };

    /**
     * 2、检测校园安全/调查表是否更新了
     */
    private class UpdateCount implements Runnable {
        public void run() {
            HashMap<String, String> parameters = new HashMap<>();
            parameters.put("mk", "176");
            parameters.put("bs", AppManager.getDate());
            // First run with no stored time saves the current date and sends no time; later runs
            // send the saved value so the service can count changes since then.
            if (time == null || time.equals("")) {
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("count", Context.MODE_PRIVATE).edit();
                editor.putString("time", AppManager.getDate());
                editor.commit();
            } else {
                parameters.put("time", time);
            }
            String result = TCPNewSendAndReceive.SendAndReceive(parameters);
            // A null reply posts nothing, so no dialog appears and the stored time is not
            // refreshed.
            if (result != null) {
                Message msg = handler.obtainMessage();
                msg.obj = result;
                msg.sendToTarget();
            }
        }
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            String str = (String) msg.obj;
            // Once the fragment is detached there is no activity for preferences or the dialog, so
            // the reply is dropped.
            if (getActivity() == null) return;
            SharedPreferences.Editor editor = getActivity().getSharedPreferences("count", Context.MODE_PRIVATE).edit();
            // The stored time is refreshed before the counts are checked, so even a malformed
            // reply moves the next comparison forward.
            editor.putString("time", AppManager.getDate());
            editor.commit();
            // Both tags must be present, and each opening tag must end no later than its closing
            // tag. Example: "<surveynum>3</surveynum><safenum>0</safenum>" gives start 0 + 11 = 11
            // and close at 12, so the survey count is "3", while the safety count resolves to "0".
            if (str.lastIndexOf("<surveynum>") < 0 || str.lastIndexOf("<surveynum>") + 11 > str.lastIndexOf("</surveynum>")
                    || str.lastIndexOf("<safenum>") < 0 || str.lastIndexOf("<safenum>") + 9 > str.lastIndexOf("</safenum>"))
                return;
            String surveynum1 = str.substring(str.lastIndexOf("<surveynum>") + 11, str.lastIndexOf("</surveynum>"));
            String safenum1 = str.substring(str.lastIndexOf("<safenum>") + 9, str.lastIndexOf("</safenum>"));
            // Counts are compared as strings against "0": both "0" shows nothing, one non-zero
            // shows its own line, both non-zero show two lines; a value such as "00" counts as
            // non-zero.
            if (!surveynum1.equals("0") && safenum1.equals("0"))
                getDialog("调查表有" + surveynum1 + "条更新");
            else if (surveynum1.equals("0") && !safenum1.equals("0"))
                getDialog("校园安全有" + safenum1 + "条更新");
            else if (!surveynum1.equals("0") && !safenum1.equals("0"))
                getDialog("调查表有" + surveynum1 + "条更新" + "\n"
                        + "校园安全有" + safenum1 + "条更新");
        }
    };

    //解析1的xml数据
    private FindLifeMode analysisFindData(String result) {
        // Parses the whole reply with a SAX reader, and FindLifeAnalysis builds the result as
        // callbacks arrive.
        SAXParserFactory spf = SAXParserFactory.newInstance();
        FindLifeAnalysis handler = new FindLifeAnalysis();
        SAXParser parser;
        try {
            parser = spf.newSAXParser();
            XMLReader xmlReader = parser.getXMLReader();
            xmlReader.setContentHandler(handler);
            //外部实体一律解析为空内容
            xmlReader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            StringReader stringReader = new StringReader(result);
            xmlReader.parse(new InputSource(stringReader));
        } catch (Exception e) {
            // Parse failures are only printed, so a partly parsed reply still yields the handler's
            // collected data.
            System.out.println("解析数据错误：" + e.getMessage());
        }
        return handler.getListData();
    }

    private void getDialog(String str) {
        // The dialog is built on ctx, and the positive button has no listener, so it only
        // dismisses the dialog.
        new AlertDialog.Builder(ctx).setTitle("更新消息").setMessage(str).setPositiveButton("确定", null).show();
    }
}
