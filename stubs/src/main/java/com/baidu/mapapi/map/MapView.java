// Stand-in for the Baidu map SDK (not served): a plain view that draws the circles and markers of its BaiduMap
// around the map centre (Web-Mercator scale for the zoom level) and turns a tap into a map point.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

/**
 * Unlike the Baidu map SDK's MapView, which shows map tiles and lets the user drag and pinch to
 * move and zoom the map, this stub paints only a flat background with the circle and marker
 * overlays of its BaiduMap, and it reports every touch release as a map click without ever moving
 * or zooming the map.
 */
public class MapView extends View {
    private static final double EARTH_RADIUS = 6378137;

    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaiduMap getMap() {
        return map;
    }

    private static double worldSize(MapStatus status) {
        return 256 * Math.pow(2, status.zoom);
    }

    private static double mercator(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    private float screenX(MapStatus status, LatLng point) {
        return (float) (getWidth() / 2.0 + (point.longitude - status.target.longitude) * worldSize(status) / 360);
    }

    private float screenY(MapStatus status, LatLng point) {
        return (float) (getHeight() / 2.0
                - (mercator(point.latitude) - mercator(status.target.latitude)) * worldSize(status) / (2 * Math.PI));
    }

    private LatLng fromScreen(MapStatus status, float x, float y) {
        double longitude = status.target.longitude + (x - getWidth() / 2.0) * 360 / worldSize(status);
        double m = mercator(status.target.latitude) - (y - getHeight() / 2.0) * 2 * Math.PI / worldSize(status);
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(m))), longitude);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        MapStatus status = map.status();
        canvas.drawColor(Color.rgb(242, 239, 233));
        for (OverlayOptions overlay : map.overlays()) {
            if (overlay instanceof CircleOptions) {
                CircleOptions circle = (CircleOptions) overlay;
                float x = screenX(status, circle.center);
                float y = screenY(status, circle.center);
                double metresPerPixel = Math.cos(Math.toRadians(circle.center.latitude)) * 2 * Math.PI * EARTH_RADIUS
                        / worldSize(status);
                float r = (float) (circle.radius / metresPerPixel);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(circle.fillColor);
                canvas.drawCircle(x, y, r, paint);
                if (circle.stroke != null) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(circle.stroke.strokeWidth);
                    paint.setColor(circle.stroke.color);
                    canvas.drawCircle(x, y, r, paint);
                }
            } else if (overlay instanceof MarkerOptions) {
                MarkerOptions marker = (MarkerOptions) overlay;
                int x = (int) screenX(status, marker.position);
                int y = (int) screenY(status, marker.position);
                Drawable icon = marker.icon == null ? null : getContext().getDrawable(marker.icon.resourceId);
                if (icon != null) {
                    int w = icon.getIntrinsicWidth();
                    int h = icon.getIntrinsicHeight();
                    icon.setBounds(x - w / 2, y - h, x + w / 2, y);
                    icon.draw(canvas);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            BaiduMap.OnMapClickListener listener = map.clickListener();
            if (listener != null) {
                listener.onMapClick(fromScreen(map.status(), event.getX(), event.getY()));
            }
            performClick();
        }
        return true;
    }
}
