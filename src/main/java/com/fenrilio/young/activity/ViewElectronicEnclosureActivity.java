/*
 * Shows one saved fence as a circle on a map, reading its name, address, coordinates and radius as
 * strings from the launching Intent. onCreate registers the screen, inflates the layout, binds the
 * views in initView and then draws in initData, which needs the map view already bound. The return
 * label starts the Dzwl activity and does not finish this one.
 */
package com.fenrilio.young.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.fenrilio.young.R;
import com.fenrilio.young.tool.BaseActivity;

public class ViewElectronicEnclosureActivity extends BaseActivity implements View.OnClickListener{
    private TextView tv_return;
    private TextView tv_adress;
    //地图相关
    private com.baidu.mapapi.map.MapView bmapView;
    private BaiduMap mBaiduMap;
    private Context ctx;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        ctx = this;
        setContentView(R.layout.activity_view_electronic_enclosure);
        initView();
        initData();
    }

    private void initView() {
        tv_return = (TextView) findViewById(R.id.tv_return);
        tv_adress = (TextView) findViewById(R.id.tv_adress);
        bmapView = (MapView) findViewById(R.id.bmapView);
        tv_return.setOnClickListener(this);
    }

    private void initData() {
        mBaiduMap = bmapView.getMap();
        String name = getIntent().getStringExtra("name");
        String address = getIntent().getStringExtra("address");
        String latitude = getIntent().getStringExtra("latitude");
        String longitude = getIntent().getStringExtra("longitude");
        String radius = getIntent().getStringExtra("radius");
        // Missing extras are joined as the text "null", so this summary is set even when the check
        // below fails.
        tv_adress.setText("围栏名称："+ name +"\n地址："+address+"\n经纬度："+longitude+","+latitude+"\n围栏半径："+radius);

        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

        // All three strings must be present; otherwise nothing is drawn and a short toast reports
        // the failure.
        if (latitude != null && longitude != null && radius != null) {
            try {
                // A radius that is not a plain integer, such as "500.5" or "abc", falls back to
                // 1000, and the circle is still drawn.
                int radius1 = 1000;
                try {
                    radius1 = Integer.parseInt(radius);
                } catch (Exception e) {
                    radius1 =  1000;
                    e.printStackTrace();
                }

                //设置地图的缩放级别和定位到的坐标
                LatLng point = new LatLng(Float.valueOf(latitude), Float.valueOf(longitude));
                MapStatus mMapStatus = new MapStatus.Builder()
                        .target(point)
                        .zoom(15)
                        .build();
                //定义MapStatusUpdate用于更新地图状态
                MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                //改变地图状态
                mBaiduMap.setMapStatus(mMapStatusUpdate);

                //设置圆形的中心点
                LatLng latLng = point;

                OverlayOptions polygonOption = new CircleOptions()
                        .center(latLng)
                        .radius(radius1)
                        .stroke(new Stroke(2, 0xFFC0C0C0))
                        .fillColor(0xAAFFFF00);
                mBaiduMap.addOverlay(polygonOption);
            } catch (Exception e){
                e.printStackTrace();
            }
        } else {
            Toast.makeText(ctx, "经纬度获取失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Only the return label is given this listener, so this is the only case that can
            // arrive.
            case R.id.tv_return:
                startActivity(new Intent(ctx, Dzwl.class));
                break;
        }
    }
}
