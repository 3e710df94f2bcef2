/*
 * Registers a periodic JobScheduler job that points back at this same class from onStartCommand;
 * each run of that job, in onStartJob, starts KeepLiveService and reports the job finished at
 * once.
 */
package com.quasalix.applive;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Started once by LiveConfig: schedules a periodic job that starts KeepLiveService again, so the
 * keep-alive service comes back after the process was killed.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MyJobService extends JobService {

    private static final int JOB_ID = 1002;
    /**
     * 15 * 60 * 1000 = 900,000 ms between runs.
     */
    private static final long PERIOD_MS = 15 * 60 * 1000;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        JobScheduler scheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(this, MyJobService.class))
                .setPeriodic(PERIOD_MS)
                .build();
        // Scheduling again under the same JOB_ID replaces the earlier job instead of adding a
        // second one.
        scheduler.schedule(job);
        return START_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        startService(new Intent(this, KeepLiveService.class));
        // false because starting the service is the whole job, so nothing stays running for
        // onStopJob to cancel.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
