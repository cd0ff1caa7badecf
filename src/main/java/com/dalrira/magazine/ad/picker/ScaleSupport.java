/*
 * Matches by aspect ratio. resolve keeps the pending sizes that pass the subclass's condition,
 * keys each one with distKey in a TreeMap sorted by the subclass's comparator, and returns the
 * templates of the smallest key. Subclasses supply only the ratio test and the key ordering.
 */
package com.dalrira.magazine.ad.picker;

import com.dalrira.magazine.been.AdSizeEntry;
import com.dalrira.magazine.utils.NLog;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public abstract class ScaleSupport<T extends DistBean, C extends Comparator<? super T>> extends Support {
    private static final String TAG = "ScaleSupport";
    private static final boolean DEBUG = true;

    @Override
    protected Response resolve(Request request) {
        Response response = new Response();
        int reqWidth = request.getReqWidth();
        int reqHeight = request.getReqHeight();
        List<AdSizeEntry> pending = request.getPending();
        // A zero dimension or no candidates gives an unresolved response before any division
        // happens.
        if (reqWidth == 0 || reqHeight == 0 || pending == null || pending.size() == 0) return response;
        float reqRatio = reqWidth * 1.0f / reqHeight;

        TreeMap<T, AdSizeEntry> map = new TreeMap<T, AdSizeEntry>(comparator());
        for (AdSizeEntry entry : pending) {
            if (entry == null) continue;

            entry.intSize();
            int width = entry.width;
            int height = entry.height;
            // A size with a zero side has no defined ratio, so it is skipped.
            if (width == 0 || height == 0) {
                continue;
            }
            if (condition(reqRatio, width * 1.0f / height)) {
                NLog.d(TAG, "PK:resolve:BToMap = %d(%s)|%s", reqWidth - width, entry.size, entry.toString());
                // The key is the candidate minus the request: 640x360 against 720x405 gives a
                // width difference of -80. The log prints the opposite sign. A key that compares
                // equal replaces the earlier entry.
                map.put(distKey(width - reqWidth, height - reqHeight), entry);
            }
        }
        if (map.size() == 0) return response;

        if (DEBUG) {
            Set<Map.Entry<T, AdSizeEntry>> entries = map.entrySet();
            for (Map.Entry<T, AdSizeEntry> entry : entries) {
                NLog.d(TAG, "PK:resolve:AInMap = %s|%s", entry.getKey(), entry.getValue());
            }
        }

        // The first entry is the closest match; for example, -40 wins over 40 and 80.
        Map.Entry<T, AdSizeEntry> entry = map.firstEntry();
        AdSizeEntry temp = null;
        if (entry != null) {
            temp = entry.getValue();
        }
        if (temp == null) return response;
        response.setResolved(true);
        response.setTemplates(temp.getTemplates());

        return response;
    }

    protected abstract T distKey(int reqWidth, int height);

    protected abstract C comparator();

    protected abstract boolean condition(float reqRatio, float sizeRatio);
}
