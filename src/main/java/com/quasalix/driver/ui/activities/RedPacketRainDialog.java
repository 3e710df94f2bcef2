/*
 * Full-width transparent dialog that runs a falling red-packet animation and lets the user tap a
 * packet. The constructor inflates the layout, binds the views, then configures and starts the
 * rain. While no packet has been tapped, onStart and onStop resume and halt the rain. A tap stops
 * the rain for good and shows a fixed prize with a toast. Clicking the prize panel then dismisses
 * the dialog and notifies the optional success listener.
 */
package com.quasalix.driver.ui.activities;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quasalix.driver.R;

/**
 * 红包雨dialog
 */
public class RedPacketRainDialog extends Dialog {

    private RedPacketRainView rvRedPacketRain;
    private RelativeLayout rlRedPacket;
    private ImageView ivNoRedPacket;
    /**
     * Set once a packet is tapped and never cleared. After that, the lifecycle callbacks leave the
     * stopped rain alone.
     */
    private boolean isPointRedPacket;

    /**
     * Must run after setContentView, because findViewById searches the inflated layout. tvMoney is
     * declared further down the class.
     */
    private void assignViews() {
        rvRedPacketRain = (RedPacketRainView) findViewById(R.id.rvRedPacketRain);
        rlRedPacket = (RelativeLayout) findViewById(R.id.rlRedPacket);
        ivNoRedPacket = (ImageView) findViewById(R.id.ivNoRedPacket);
        tvMoney = (TextView) findViewById(R.id.tvMoney);
    }

    public RedPacketRainDialog(Context context) {
        super(context, R.style.TransparentFloatDialogStyle);
        setContentView(R.layout.activities_red_packet_rain);

        // Only the width is changed; the other window attributes are written back as they were
        // read.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        // Views must be bound before initView uses them.
        assignViews();
        initView();

    }

    private void initView() {
        rvRedPacketRain.setImages(R.mipmap.activities_redpacket_01,
                R.mipmap.activities_redpacket_02,
                R.mipmap.activities_redpacket_03,
                R.mipmap.activities_redpacket_04,
                R.mipmap.activities_redpacket_05,
                R.mipmap.activities_redpacket_06);
        rvRedPacketRain.setCount(6);
        rvRedPacketRain.setSpeed(500);
        // The rain first starts here, at construction. onStart calls startRain again when the
        // dialog is shown.
        rvRedPacketRain.startRain();
        rvRedPacketRain.setOnPointPacketListener(new RedPacketRainView.OnPointPacketListener() {
            @Override
            public void onPointPacket() {
                // Switches to the prize panel with a fixed amount of 10.0. The toast says a coupon
                // will be delivered within 30 minutes.
                rlRedPacket.setVisibility(View.VISIBLE);
                ivNoRedPacket.setVisibility(View.GONE);
                tvMoney.setText("10.0");
                Toast.makeText(getContext(), "系统会在30分钟内自动给您派送优惠券!", Toast.LENGTH_SHORT).show();
                // Stopping the rain and setting the flag together keep onStart and onStop from
                // restarting or re-stopping it.
                rvRedPacketRain.stopRainNow();
                isPointRedPacket = true;
            }
        });
        rlRedPacket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener is notified. A null listener is
                // simply skipped.
                dismiss();
                if (onLotterySuccessListener != null) {
                    onLotterySuccessListener.onSuccess();
                }
            }
        });
        ivNoRedPacket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing through this image never notifies the success listener.
                dismiss();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!isPointRedPacket) {
            rvRedPacketRain.startRain();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Halts the animation while the dialog is hidden. This is skipped after a tap, when the
        // rain is already stopped.
        if (!isPointRedPacket) {
            rvRedPacketRain.stopRainNow();
        }
    }

    /**
     * Optional. When it is null, a prize click only dismisses the dialog.
     */
    private OnLotterySuccessListener onLotterySuccessListener;
    private TextView tvMoney;

    public void setOnLotterySuccessListener(
            OnLotterySuccessListener onLotterySuccessListener) {
        this.onLotterySuccessListener = onLotterySuccessListener;
    }

    /**
     * Notified when the user clicks the prize panel, which becomes visible only after a packet is
     * tapped.
     */
    public interface OnLotterySuccessListener {
        void onSuccess();
    }
}
