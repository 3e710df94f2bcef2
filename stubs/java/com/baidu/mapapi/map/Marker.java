// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.Marker): an icon at a point, anchored at its bottom centre.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    private final LatLng position;
    private final BitmapDescriptor icon;

    /**
     * A marker with no position or icon is still added here; the SDK's MarkerOptions throws when
     * the position or icon is missing.
     */
    Marker(LatLng position, BitmapDescriptor icon) {
        this.position = position;
        this.icon = icon;
    }

    private RectF bounds(MapView view) {
        PointF p = view.toScreen(position);
        float w = icon != null && icon.getBitmap() != null ? icon.getBitmap().getWidth() : 24;
        float h = icon != null && icon.getBitmap() != null ? icon.getBitmap().getHeight() : 24;
        return new RectF(p.x - w / 2, p.y - h, p.x + w / 2, p.y);
    }

    boolean contains(MapView view, float x, float y) {
        return position != null && bounds(view).contains(x, y);
    }

    @Override
    void draw(Canvas canvas, MapView view) {
        if (position == null) {
            return;
        }
        RectF r = bounds(view);
        if (icon != null && icon.getBitmap() != null) {
            canvas.drawBitmap(icon.getBitmap(), r.left, r.top, null);
        } else {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(0xFFE53935);
            canvas.drawCircle(r.centerX(), r.centerY(), r.width() / 2, paint);
        }
    }
}
