package com.quasalix.driver.ui.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Red packets falling down the view: count packets at once, each drawn with one of the images in
 * turn, falling speed pixels a second from random places above the top; one that leaves the bottom
 * starts again above the top. A tap on a packet is passed to the OnPointPacketListener.
 */
public class RedPacketRainView extends View {

    public interface OnPointPacketListener {
        void onPointPacket();
    }

    private static class Packet {
        Bitmap bitmap;
        float x;
        float y;
        boolean placed;
    }

    private final List<Packet> packets = new ArrayList<>();
    private final Random random = new Random();
    private int[] images = new int[0];
    private int count;
    private int speed;
    private boolean raining;
    private long lastFrameTime;
    private OnPointPacketListener onPointPacketListener;

    public RedPacketRainView(Context context) {
        this(context, null);
    }

    public RedPacketRainView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImages(int... images) {
        this.images = images;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setOnPointPacketListener(OnPointPacketListener onPointPacketListener) {
        this.onPointPacketListener = onPointPacketListener;
    }

    /**
     * Starts the rain afresh with count new packets.
     */
    public void startRain() {
        packets.clear();
        for (int i = 0; i < count && images.length > 0; i++) {
            Packet packet = new Packet();
            packet.bitmap = BitmapFactory.decodeResource(getResources(), images[i % images.length]);
            packets.add(packet);
        }
        raining = true;
        lastFrameTime = 0;
        invalidate();
    }

    /**
     * Ends the rain at once; every packet is gone from the view.
     */
    public void stopRainNow() {
        raining = false;
        packets.clear();
        invalidate();
    }

    // A packet goes to a random column, somewhere up to one view height above the top at the
    // start, or just above the top when it comes round again.
    private void place(Packet packet, boolean first) {
        int room = Math.max(getWidth() - packet.bitmap.getWidth(), 1);
        packet.x = random.nextInt(room);
        packet.y = -packet.bitmap.getHeight() - (first ? random.nextInt(Math.max(getHeight(), 1)) : 0);
        packet.placed = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!raining) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        float step = lastFrameTime == 0 ? 0 : speed * (now - lastFrameTime) / 1000f;
        lastFrameTime = now;
        for (Packet packet : packets) {
            if (!packet.placed) {
                place(packet, true);
            }
            packet.y += step;
            if (packet.y > getHeight()) {
                place(packet, false);
            }
            canvas.drawBitmap(packet.bitmap, packet.x, packet.y, null);
        }
        postInvalidateOnAnimation();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (raining && event.getAction() == MotionEvent.ACTION_DOWN) {
            for (Packet packet : packets) {
                if (event.getX() >= packet.x && event.getX() <= packet.x + packet.bitmap.getWidth()
                        && event.getY() >= packet.y && event.getY() <= packet.y + packet.bitmap.getHeight()) {
                    if (onPointPacketListener != null) {
                        onPointPacketListener.onPointPacket();
                    }
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }
}
