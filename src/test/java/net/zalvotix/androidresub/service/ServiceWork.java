package net.zalvotix.androidresub.service;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Parcel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.zalvotix.androidresub.AppRule;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowJobScheduler;

/**
 * The system's job scheduler for tests (set in robolectric.properties): keeps the work that
 * JobIntentService enqueues, and runs it in OneShotIntentService the way the system does, after
 * the work's intent has crossed a parcel.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class ServiceWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    private static final List<JobWorkItem> sWork = new CopyOnWriteArrayList<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        sWork.add(work);
        return super.enqueue(job, work);
    }

    @Resetter
    public static void reset() {
        sWork.clear();
    }

    /** Runs the enqueued work, and the work that it enqueues in turn, on a worker thread. */
    public static void run() throws InterruptedException {
        if (sWork.isEmpty()) {
            return;
        }
        OneShotIntentService service = Robolectric.setupService(OneShotIntentService.class);
        while (!sWork.isEmpty()) {
            Parcel parcel = Parcel.obtain();
            sWork.remove(0).getIntent().writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent intent = Intent.CREATOR.createFromParcel(parcel);
            parcel.recycle();
            intent.setExtrasClassLoader(service.getClassLoader());
            Thread worker = new Thread(() -> service.onHandleWork(intent));
            worker.start();
            while (worker.isAlive()) {
                AppRule.settle();
            }
        }
        service.onDestroy();
    }
}
