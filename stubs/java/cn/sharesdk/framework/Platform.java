// Stand-in for ShareSDK (cn.sharesdk.framework.Platform): a sign-in/share platform. Its client app
// is not on the device here, so fetching the user (showUser) fails, told to the listener on the
// main thread after the call returns.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

public abstract class Platform {
    public static final int ACTION_USER_INFOR = 8;

    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener platformActionListener;

    public abstract String getName();

    public PlatformDb getDb() {
        return db;
    }

    public void removeAccount() {
        db.removeAccount();
    }

    public void SSOSetting(boolean disable) {
    }

    public PlatformActionListener getPlatformActionListener() {
        return platformActionListener;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        platformActionListener = listener;
    }

    public void showUser(String account) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (platformActionListener != null) {
                    platformActionListener.onError(Platform.this, ACTION_USER_INFOR,
                            new IllegalStateException(getName() + " client is not installed"));
                }
            }
        });
    }
}
