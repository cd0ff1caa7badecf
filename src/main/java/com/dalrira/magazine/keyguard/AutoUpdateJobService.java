/*
 * Runs and schedules the app's background work through Android's JobScheduler, with every job
 * aimed back at this same service. The static schedule methods register jobs by numeric id, and
 * onStartJob later dispatches on that id to the matching worker: the magazine download, config
 * center, tool config, ad template, data cleanup or upgrade polling. Four of the schedule methods
 * register a pair of jobs: a one-shot job about a minute out and a periodic job every
 * BATCH_INTERVAL. Only scheduleMgz, cancelMgz and scheduleReorganize lock on the class object, and
 * of those only scheduleMgz and scheduleReorganize catch scheduling exceptions.
 */
package com.dalrira.magazine.keyguard;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.dalrira.magazine.MagazineManager;
import com.dalrira.magazine.network.config.ConfigCenter;
import com.dalrira.magazine.upgrade.UpgradeManager;
import com.dalrira.magazine.utils.CommonUtil;
import com.dalrira.magazine.utils.DownloadServiceUtil;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.NLog;

import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Job ids must stay distinct from each other, because onStartJob tells the work apart only by id
 * and a new schedule call with an existing id replaces that job.
 */
public class AutoUpdateJobService extends JobService {
    static final int JOB_CC_POLLING = 800;
    static final int JOB_CC_BOOT = 801;
    static final int JOB_TOOL_POLLING = 803;
    static final int JOB_TOOL_BOOT = 804;
    public static final int JOB_MGZ = 2000;
    public static final int JOB_REQUEST_AD_TEMPLATES_BOOT = 805;
    public static final int JOB_REQUEST_AD_TEMPLATES = 806;
    public static final int JOB_REORGANIZE = 807;
    static final int JOB_UPGRADE_BOOT = 808;
    static final int JOB_UPGRADE_POLLING = 809;


    /**
     * Random spread added to the default magazine delay: 10 × 60 × 1000 = 600,000 ms, so nextInt
     * yields 0 to 599,999 ms.
     */
    private static final int FUZZ_MILLIS= 10 * 60 * 1000;
    /**
     * 4 × 60 × 60 × 1000 = 14,400,000 ms, computed in int arithmetic and well within range; used
     * as the default magazine delay and as the period of every polling job.
     */
    static final long BATCH_INTERVAL = 4 * 60 * 60 * 1000; // 4 hours

    private static final String TAG = "AutoUpdateJobService";
    /**
     * Application context cached in onCreate so the workers started from onStartJob do not hold
     * the service instance.
     */
    private Context mContext;
    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        Log.d(TAG,"onCreate ---------");
    }

    /**
     * If the service is ever started through startService, START_NOT_STICKY keeps the system from
     * recreating it after it is killed.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    /**
     * Each branch only triggers work in another component, then jobFinished(params, false) reports
     * the job done with no retry request; an id matching no branch is finished with nothing run.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        final int jobId = params.getJobId();
        Log.d(TAG,"onStartJob jobId:"+jobId);
        if (JOB_MGZ == jobId) {
            DownloadServiceUtil.startDownloadService(mContext);
        } else if (JOB_CC_POLLING == jobId || JOB_CC_BOOT == jobId) {
            ConfigCenter.getInstance(mContext).request();
        } else if (JOB_TOOL_POLLING == jobId || JOB_TOOL_BOOT == jobId) {
            MagazineManager.getInstance(mContext).requestToolConfig();
        } else if (JOB_REQUEST_AD_TEMPLATES_BOOT == jobId || JOB_REQUEST_AD_TEMPLATES == jobId) {
            DownloadServiceUtil.startRequestAdTemplatesService(mContext);
        } else if (JOB_REORGANIZE == jobId) {
            MagazineManager.getInstance(mContext).delOldMagazinedata();
            CommonUtil.sendUpdateBroadcast(mContext, "reorganize");
        } else if (JOB_UPGRADE_BOOT == jobId || JOB_UPGRADE_POLLING == jobId) {
            UpgradeManager.getInstance().pollingRequetConfig(mContext);
        }
        jobFinished(params, false);
        return true;
    }

    /**
     * Returning false tells the system not to reschedule a job that it stops early.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d(TAG," onStopJob ---------");
        return false;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG," onDestroy ---------");
        super.onDestroy();
    }

    /**
     * Every job built here targets this service inside the "com.dalrira.magazine" package.
     */
    private static ComponentName sAutoUpdateJobService = new ComponentName("com.dalrira.magazine",AutoUpdateJobService.class.getName());
    /**
     * A negative time picks the default delay, for example 14,400,000 + 300,000 = 14,700,000 ms,
     * which logs as 245 minutes; zero sets no minimum latency, so the job runs as soon as any
     * network is available. The job is persisted across reboots, and any exception is only logged.
     */
    public static void scheduleMgz(Context context , long time) {
        synchronized (AutoUpdateJobService.class) {
            try {
                if(time < 0){
                    time = BATCH_INTERVAL + new Random().nextInt(FUZZ_MILLIS);
                }
                Log.v(TAG,"scheduleMgz update pass in "+(time/1000/60)+" minutes");
                JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                JobInfo.Builder job = new JobInfo.Builder(JOB_MGZ,sAutoUpdateJobService)
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .setPersisted(true);
                // Skipped for zero, because a positive minimum latency is the only thing that
                // delays the job.
                if(time > 0){
                    job.setMinimumLatency(time);
                }
                scheduler.schedule(job.build());
            } catch (Exception e) {
                Log.d(TAG,"Scheduling exception:"+e);
            }
        }
    }

    /**
     * Locks on the same monitor as scheduleMgz, so a cancel cannot interleave with a schedule in
     * progress.
     */
    public static void cancelMgz(Context context) {
        synchronized (AutoUpdateJobService.class) {
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            scheduler.cancel(JOB_MGZ);
        }
    }

    /**
     * Equal minimum latency and override deadline of one minute make the boot job run about a
     * minute after this call, with no network requirement. The polling job repeats every four
     * hours once any network is available. Cancelling before each schedule restarts both timers on
     * repeated calls.
     */
    public static void scheduleConfigCenter(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null) {
            return;
        }

        scheduler.cancel(JOB_CC_BOOT);
        JobInfo.Builder builder = new JobInfo.Builder(JOB_CC_BOOT, sAutoUpdateJobService)
                .setMinimumLatency(TimeUnit.MINUTES.toMillis(1))
                .setOverrideDeadline(TimeUnit.MINUTES.toMillis(1));
        scheduler.schedule(builder.build());

        scheduler.cancel(JOB_CC_POLLING);
        builder = new JobInfo.Builder(JOB_CC_POLLING, sAutoUpdateJobService)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(BATCH_INTERVAL);
        scheduler.schedule(builder.build());
        Log.d(TAG,"scheduleConfigCenter");
    }

    /**
     * Same boot-plus-polling pair as scheduleConfigCenter, for the tool config request.
     */
    public static void scheduleToolConfig(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null) {
            return;
        }

        scheduler.cancel(JOB_TOOL_BOOT);
        JobInfo.Builder builder = new JobInfo.Builder(JOB_TOOL_BOOT, sAutoUpdateJobService)
                .setMinimumLatency(TimeUnit.MINUTES.toMillis(1))
                .setOverrideDeadline(TimeUnit.MINUTES.toMillis(1));
        scheduler.schedule(builder.build());

        scheduler.cancel(JOB_TOOL_POLLING);
        builder = new JobInfo.Builder(JOB_TOOL_POLLING, sAutoUpdateJobService)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(BATCH_INTERVAL);
        scheduler.schedule(builder.build());
        NLog.d(TAG,"scheduleToolConfig");
    }

    /**
     * Same boot-plus-polling pair, for the ad template request service.
     */
    public static void scheduleAdTemplates(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null) {
            return;
        }

        scheduler.cancel(JOB_REQUEST_AD_TEMPLATES_BOOT);
        JobInfo.Builder builder = new JobInfo.Builder(JOB_REQUEST_AD_TEMPLATES_BOOT,sAutoUpdateJobService)
                .setMinimumLatency(TimeUnit.MINUTES.toMillis(1))
                .setOverrideDeadline(TimeUnit.MINUTES.toMillis(1));
        scheduler.schedule(builder.build());

        scheduler.cancel(JOB_REQUEST_AD_TEMPLATES);
        builder = new JobInfo.Builder(JOB_REQUEST_AD_TEMPLATES,sAutoUpdateJobService)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(BATCH_INTERVAL);
        scheduler.schedule(builder.build());
        Log.d(TAG,"scheduleAdTemplates");
    }

    /**
     * Runs the cleanup at most once a day, and only while the device is both idle and charging.
     */
    public static void scheduleReorganize(Context context) {
        synchronized (AutoUpdateJobService.class) {
            try {
                JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                if (scheduler == null) {
                    return;
                }
                scheduler.cancel(JOB_REORGANIZE);
                JobInfo.Builder builder = new JobInfo.Builder(JOB_REORGANIZE,sAutoUpdateJobService)
                        .setRequiresDeviceIdle(true)
                        .setRequiresCharging(true)
                        .setPeriodic(TimeUnit.DAYS.toMillis(1));
                scheduler.schedule(builder.build());
            } catch (Exception e) {
                Log.d(TAG,"scheduleReorganize exception:"+e);
            }
        }
    }

    /**
     * Same boot-plus-polling pair, for upgrade config polling.
     */
    public static void scheduleUpgrade(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null) {
            return;
        }

        scheduler.cancel(JOB_UPGRADE_BOOT);
        JobInfo.Builder builder = new JobInfo.Builder(JOB_UPGRADE_BOOT, sAutoUpdateJobService)
                .setMinimumLatency(TimeUnit.MINUTES.toMillis(1))
                .setOverrideDeadline(TimeUnit.MINUTES.toMillis(1));
        scheduler.schedule(builder.build());

        scheduler.cancel(JOB_UPGRADE_POLLING);
        builder = new JobInfo.Builder(JOB_UPGRADE_POLLING, sAutoUpdateJobService)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(BATCH_INTERVAL);
        scheduler.schedule(builder.build());
        NLog.d(TAG,"scheduleUpgrade");
    }
}
