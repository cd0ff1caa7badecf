/*
 * Holds the in-memory list of ad templates grouped by size and picks one for a requested width and
 * height. updateTemplates(Context) reads all rows through AdTemplatesDbHelper, groups them by size
 * and replaces the list in one assignment. getTemplate passes the current list and a
 * RandomWeighter to a chain of Support pickers and falls back to the default picker's template
 * when the chain returns null. While the list is empty, getTemplate requests a refresh broadcast
 * at most once per ten calls.
 */
package com.dalrira.magazine.ad;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.dalrira.common.utils.CollectionUtils;
import com.dalrira.magazine.ad.picker.DefaultSupport;
import com.dalrira.magazine.ad.picker.EqualScaleSupport;
import com.dalrira.magazine.ad.picker.LimitScaleSupport;
import com.dalrira.magazine.ad.picker.NoSupport;
import com.dalrira.magazine.ad.picker.RandomWeighter;
import com.dalrira.magazine.ad.picker.Request;
import com.dalrira.magazine.ad.picker.SpecialSupport;
import com.dalrira.magazine.ad.picker.Support;
import com.dalrira.magazine.been.AdSizeEntry;
import com.dalrira.magazine.been.AdTemplateEntry;
import com.dalrira.magazine.utils.NLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * native ad template manager
 */
public class AdTemplatesManager {
    private static final String TAG = "AdTemplatesManager";

    /**
     * Created lazily by double-checked locking; volatile makes the published instance visible to
     * other threads.
     */
    private static volatile AdTemplatesManager sInstance;
    /**
     * Replaced as a whole rather than modified, so getTemplate reads either the old list or the
     * new one.
     */
    private volatile List<AdSizeEntry> mAdSizeList;

    // 刷新数据库计数器
    private int count = 0;
    private static final int DEFAULT_REFRESH_COUNT = 0;
    /**
     * Refresh period: after a broadcast the count is reset to 1, and the next broadcast is due
     * when it reaches 10 again, so empty lookups 1, 11, 21 and so on send one.
     */
    private static final int AD_REFRESH_LOOP_NUM = 10;
    private static final int AD_SIZE_LENGTH = 2;
    private AdTemplateEntry mDefaultTemplate;

    private AdTemplatesManager(){
        mAdSizeList = new ArrayList<>();
    }

    public static AdTemplatesManager getInstance(){
        if(sInstance ==null){
            synchronized (AdTemplatesManager.class) {
                if(sInstance == null) {
                    sInstance = new AdTemplatesManager();
                }
            }
        }

        return sInstance;
    }

    @NonNull
    public AdTemplateEntry getTemplate(@Nullable Context context, @NonNull int[] sizes) {
        int width = 0;
        int height = 0;
        // Arrays shorter than two leave both dimensions at 0.
        if(sizes.length >= AD_SIZE_LENGTH) {
            width = sizes[0];
            height = sizes[1];
        }

        return this.getTemplate(context, width, height);
    }

    /**
     * 随机获取更新模板
     * @param width the width of the ad
     * @param height the height of the ad
     * @return the ad template
     */
    @NonNull
    public AdTemplateEntry getTemplate(@Nullable Context context, int width, int height) {
        NLog.d(TAG, "width: %d, height: %d, data: %s", width, height, mAdSizeList);
        if(CollectionUtils.isEmpty(mAdSizeList)){
            // On the first empty lookup, 0 % 10 == 0 sends the broadcast and the count becomes 1;
            // with a null context the count is not reset and keeps growing until the next multiple
            // of 10.
            if (count++ % AD_REFRESH_LOOP_NUM == DEFAULT_REFRESH_COUNT && context != null) {
                AdTemplatesRequestHelper.sendRefreshBroadcast(context);
                count = 1;
            }

            NLog.d(TAG, "data is empty count:%d", count);
        }

        RandomWeighter weighter = new RandomWeighter();
        final Support chain = new NoSupport();
        final SpecialSupport specialSupport = new SpecialSupport();
        EqualScaleSupport equalScaleSupport = new EqualScaleSupport();
        LimitScaleSupport limitSupport = new LimitScaleSupport();
        DefaultSupport defaultSupport = new DefaultSupport();
        // Pickers are linked in this order behind a NoSupport head, and the request carries the
        // size list and the weighter.
        chain.setNext(specialSupport)
                .setNext(equalScaleSupport)
                .setNext(limitSupport)
                .setNext(defaultSupport);

        Request request = new Request(width, height);
        request.setWeighter(weighter);
        request.setPending(mAdSizeList);
        AdTemplateEntry adTemplateEntry = chain.support(request);
        NLog.d(TAG, "PK:Template= %s ", null == adTemplateEntry ? "not find,use default!" : adTemplateEntry.toString());
        // A null from the chain falls back to the default picker's own template.
        AdTemplateEntry result = (adTemplateEntry != null) ? adTemplateEntry : defaultSupport.getDefaultTemplate();

        return result;
    }

    /**
     * 读取数据库模板，按尺寸分组后更新所有广告模板
     */
    @WorkerThread
    public void updateTemplates(Context context) {
        if(context==null){
            return;
        }

        List<AdTemplateEntry> templates = AdTemplatesDbHelper.getTemplates(context);
        NLog.d(TAG, "#updateTemplates templates: %s", templates);
        if(CollectionUtils.isEmpty(templates)){
            return;
        }

        // An existing entry for the size is cloned, the template is appended to the clone, and the
        // clone replaces the entry in the map. A new size starts an entry that holds only this
        // template and takes its id from that template.
        Map<String, AdSizeEntry> map = new HashMap<>(templates.size());
        for (AdTemplateEntry template : templates) {
            String size = template.getSize();
            AdSizeEntry adSizeEntryClone = map.get(size);
            if(adSizeEntryClone != null){
                adSizeEntryClone = adSizeEntryClone.clone();
            }
            if(adSizeEntryClone!=null){
                adSizeEntryClone.getTemplates().add(template);
            }else {
                ArrayList<AdTemplateEntry> sizeTemplates = new ArrayList<>();
                sizeTemplates.add(template);
                adSizeEntryClone = new AdSizeEntry(template.getId(),
                        template.size,
                        sizeTemplates
                );
            }
            map.put(size, adSizeEntryClone);
        }

        updateTemplates(map.values());
    }

    private void updateTemplates(Collection<AdSizeEntry> adSizeEntries) {
        NLog.d(TAG, "#updateTemplates:%s", adSizeEntries);
        // A new list is assigned in one step, so readers never see a half-filled list.
        mAdSizeList = new ArrayList<>(adSizeEntries);
    }
}
