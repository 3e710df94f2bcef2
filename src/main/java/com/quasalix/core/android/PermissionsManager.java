package com.quasalix.core.android;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Runtime permissions: asks the activity for the permissions not yet granted and tells each
 * waiting PermissionsResultAction the outcome once BaseActivity hands the result back through
 * notifyPermissionsChange. Permissions already granted are answered at once.
 */
public class PermissionsManager {

    public static final PermissionsManager instance = new PermissionsManager();

    private static final int REQUEST_CODE = 1;

    private final List<PermissionsResultAction> pendingActions = new ArrayList<>();

    public static PermissionsManager getInstance() {
        return instance;
    }

    public synchronized void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions,
                                                                    PermissionsResultAction action) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(activity, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            action.onGranted();
            return;
        }
        action.waitFor(missing);
        pendingActions.add(action);
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }

    public boolean hasPermission(Context context, String permission) {
        return context != null
                && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Each waiting action hears about the permissions it asked for; a finished one is dropped.
     */
    public synchronized void notifyPermissionsChange(String[] permissions, int[] results) {
        for (PermissionsResultAction action : new ArrayList<>(pendingActions)) {
            if (action.onResult(permissions, results)) {
                pendingActions.remove(action);
            }
        }
    }

    /**
     * onGranted once every asked permission is granted, or onDenied with the first one refused.
     */
    public abstract static class PermissionsResultAction {

        private final Set<String> waiting = new HashSet<>();

        public abstract void onGranted();

        public abstract void onDenied(String permission);

        synchronized void waitFor(List<String> permissions) {
            waiting.addAll(permissions);
        }

        /**
         * Returns true when this action has been answered.
         */
        synchronized boolean onResult(String[] permissions, int[] results) {
            for (int i = 0; i < permissions.length && i < results.length; i++) {
                if (!waiting.contains(permissions[i])) {
                    continue;
                }
                if (results[i] != PackageManager.PERMISSION_GRANTED) {
                    waiting.clear();
                    onDenied(permissions[i]);
                    return true;
                }
                waiting.remove(permissions[i]);
            }
            if (waiting.isEmpty()) {
                onGranted();
                return true;
            }
            return false;
        }
    }
}
