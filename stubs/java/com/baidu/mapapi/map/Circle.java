// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.Circle): a filled circle of a radius in metres.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.baidu.mapapi.model.LatLng;

public final class Circle extends Overlay {
    private final LatLng center;
    private final int radius;
    private final Stroke stroke;
    private final int fillColor;

    Circle(LatLng center, int radius, Stroke stroke, int fillColor) {
        this.center = center;
        this.radius = radius;
        this.stroke = stroke;
        this.fillColor = fillColor;
    }

    @Override
    void draw(Canvas canvas, MapView view) {
        // A null centre draws nothing, as this stub's CircleOptions lets one through.
        if (center == null) {
            return;
        }
        PointF p = view.toScreen(center);
        float r = view.metresToPixels(radius, center.latitude);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(fillColor);
        canvas.drawCircle(p.x, p.y, r, paint);
        if (stroke != null) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke.strokeWidth);
            paint.setColor(stroke.color);
            canvas.drawCircle(p.x, p.y, r, paint);
        }
    }
}
