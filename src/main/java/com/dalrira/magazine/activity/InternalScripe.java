/*
 * Loads the subscription beans for a SubscriptionTypeActivity off the main thread. loadData starts
 * FilterAndAddDefault, which reads the activity's beans in the background and drops those whose
 * local file is missing or whose path contains "image". If the list is then empty, it forces the
 * default entries into storage and queries again. Back on the main thread, it starts the
 * subscribed-image check when the network is up and hands any non-empty list to the activity's
 * setList. The activity is held only weakly, so a load does nothing once it has been collected.
 */
package com.dalrira.magazine.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalrira.common.utils.CollectionUtils;
import com.dalrira.common.utils.TemplateRunnable;
import com.dalrira.magazine.MagazineManager;
import com.dalrira.magazine.been.SSPbean;
import com.dalrira.magazine.utils.CheckNetwork;
import com.dalrira.magazine.utils.DownloadServiceUtil;
import com.dalrira.magazine.utils.Log;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InternalScripe implements ISubscription {

    private static final String TAG = "InternalScripe";

    private WeakReference<SubscriptionTypeActivity> ref;

    public InternalScripe(SubscriptionTypeActivity activity) {
        this.ref = new WeakReference<>(activity);
    }

    @Override
    public void loadData() {
        // A collected activity means no task is started at all.
        if (ref.get() == null) {
            return;
        }
        new FilterAndAddDefault(ref.get()).execute();

    }

    @Override
    public List<SSPbean> queryDb() {
        return MagazineManager.getInstance(ref.get())
                .findAllSubscription();
    }

    @Override
    public List<SSPbean> addDefaultIfNecessary(List<SSPbean> list) {
        // A list with items comes back unchanged; otherwise the defaults are forced in and a fresh
        // query is returned in place of the empty list.
        if (!CollectionUtils.isEmpty(list)) {
            return list;
        }
        MagazineManager.getInstance(ref.get()).addSSPDefaultForce();
        return queryDb();
    }

    /**
     * Filters the stored beans and adds the defaults when none are left.
     */
    private class FilterAndAddDefault extends AsyncTask<Void, Void, List<SSPbean>> {

        private WeakReference<SubscriptionTypeActivity> ref;

        public FilterAndAddDefault(SubscriptionTypeActivity r) {
            this.ref = new WeakReference<>(r);
        }

        @Override
        protected List<SSPbean> doInBackground(Void... voids) {
            // The task keeps its own weak reference, so the activity can go away between loadData
            // and this point.
            if (ref.get() == null) {
                return null;
            }

            List<SSPbean> list = ref.get().getBeansInDb();
            filterAndUpdateDb(list);
            // Filtering runs first, so a list whose every bean was removed still gets the
            // defaults.
            return addDefaultIfNecessary(list);
        }

        @Override
        protected void onPostExecute(List<SSPbean> list) {
            // The network check comes before the empty-list return, so the image check and
            // download start even when no beans are shown.
            if (CheckNetwork
                    .checkNetworkStatus(
                            ref.get())) {
                checkConfigerBySSb(ref.get());
            }
            if (CollectionUtils.isEmpty(list)) {
                return;
            }
            if (ref.get() != null) {
                ref.get().setList(list);
            }
        }
    }

    /**
     * Removes beans whose local file is missing or points to an image path.
     *
     * @param list
     */
    private void filterAndUpdateDb(List<SSPbean> list) {
        // Removal happens on the caller's own list through the iterator. Beans with a null or
        // empty local path (no local thumbnail yet) are always kept.
        if (list != null) {
            Iterator<SSPbean> iterator = list.iterator();
            List<String> typeIds = new ArrayList<String>();

            while (iterator.hasNext()) {
                SSPbean bean = iterator.next();
                String filePath = bean.getUrl_local();
                Log.d(TAG, "getAllThumb filepath = " + filePath);
                // A path that exists but contains "image", such as a file under an "image" folder,
                // is removed just like a missing file.
                if (!TextUtils.isEmpty(filePath)
                        && (new File(filePath).exists() == false || filePath.contains("image"))) {
                    iterator.remove();
                    typeIds.add("" + bean.getType_id());
                    Log.d(TAG, "getAllThumb file not exist, filepath= " + filePath);
                }

            }
        }
    }

    /**
     * Starts the subscribed-image check at once, then posts the download on the main looper 15000
     * ms later, passing the same context to doRun.
     */
    @Deprecated
    private void checkConfigerBySSb(Context context) {
        if (context == null) {
            return;
        }
        DownloadServiceUtil.startCheckSubscribeImg(context);
        // download the subscribed images after a delay
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.postDelayed(new TemplateRunnable<Context>(context) {
            @Override
            protected void doRun(Context runnable) {
                DownloadServiceUtil.startDownloadSubscribeImg(runnable);
            }
        }, 15000);
    }


}
