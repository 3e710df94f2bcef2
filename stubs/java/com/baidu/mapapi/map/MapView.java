// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.MapView): a plain View that draws the
// overlays its BaiduMap keeps, in Web Mercator around the map status' target and zoom, and hands
// a tap on a marker to the marker click listener.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap(this);
    private boolean scaleControl = true;
    private boolean zoomControls = true;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showScaleControl(boolean show) {
        scaleControl = show;
        invalidate();
    }

    public void showZoomControls(boolean show) {
        zoomControls = show;
        invalidate();
    }

    /** Pixels per whole world width at the current zoom. */
    float worldSize() {
        return (float) (256 * Math.pow(2, map.getMapStatus().zoom) * getResources().getDisplayMetrics().density);
    }

    PointF toScreen(LatLng p) {
        LatLng c = map.getMapStatus().target;
        float world = worldSize();
        return new PointF((float) ((mercX(p.longitude) - mercX(c.longitude)) * world) + getWidth() / 2f,
                (float) ((mercY(p.latitude) - mercY(c.latitude)) * world) + getHeight() / 2f);
    }

    /** Screen pixels covered by the given number of metres at the given latitude. */
    float metresToPixels(double metres, double latitude) {
        return (float) (metres / (40075016.686 * Math.cos(Math.toRadians(latitude)) / worldSize()));
    }

    private static double mercX(double lng) {
        return (lng + 180) / 360;
    }

    private static double mercY(double lat) {
        double r = Math.toRadians(lat);
        return (1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFEDE9DF);
        for (Overlay overlay : map.overlays) {
            overlay.draw(canvas, this);
        }
        map.drawMyLocation(canvas, this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            for (int i = map.overlays.size() - 1; i >= 0; i--) {
                Overlay overlay = map.overlays.get(i);
                if (overlay instanceof Marker && ((Marker) overlay).contains(this, event.getX(), event.getY())) {
                    map.markerClicked((Marker) overlay);
                    break;
                }
            }
        }
        return true;
    }
}
