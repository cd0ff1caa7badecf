/*
 * Flags evenly spaced rows of a native-content list as ad slots and puts a loaded ad view into one
 * free slot. updateItemAdPos runs first, turning the item-ad config into indexes and calling
 * setAdPos(true) on each matching bean. fillAdData later looks for a flagged bean with no ad view,
 * first forward from the visible position and then backward, and fills the bean it picks. Both
 * public methods change beans of the passed list in place.
 */
package com.dalrira.magazine.activity.detail;

import android.text.TextUtils;

import com.dalrira.common.utils.CollectionUtils;
import com.dalrira.magazine.been.MagazineNativeBean;
import com.dalrira.magazine.keyguard.advert.loader.AdvertResponse;
import com.dalrira.magazine.keyguard.advert.process.aidl.AdvertInfo;
import com.dalrira.magazine.network.config.ad.NativeDetailAdEntry;
import com.dalrira.magazine.network.config.ad.entry.ItemAdEntry;
import com.dalrira.magazine.utils.NLog;

import java.util.ArrayList;
import java.util.List;

public class NativeDetailAdHelper {
    private static final String TAG = "NativeDetailAdHelper";

    /**
     * Returns the index of the bean that received the ad view, or -1 when the response or its view
     * is missing, the list is empty, firstPos is past the end or no free slot exists. firstPos
     * must be non-negative, since the forward loop reads data.get(firstPos) directly.
     */
    public static int fillAdData(List<MagazineNativeBean> data, int firstPos,
                          AdvertResponse adRspn) {
        if (adRspn == null || adRspn.getView() == null) {
            NLog.d(TAG, "data is null response: %s", adRspn);
            return -1;
        }

        if (CollectionUtils.isEmpty(data)) {
            return -1;
        }

        if (firstPos >= data.size()) {
            NLog.d(TAG, "first visible pos: %d is error, data size: %d",
                firstPos, data.size());
            return -1;
        }

        int fillPos = -1;

        // 从firstPos～data.size-1寻找一个可以填充广告的位置
        for (int i = firstPos; i < data.size(); i++) {
            MagazineNativeBean bean = data.get(i);
            if (checkItem(bean, adRspn)) {
                fillPos = i;
                NLog.d(TAG, "forward fill ad success, pos: %d", fillPos);
                break;
            }
        }

        // The backward pass runs only when no slot from firstPos onward was free, and it takes the
        // nearest free slot above. For example, with slots 1, 4 and 7, firstPos 5, and slots 4 and
        // 7 already filled, it returns 1.
        if (fillPos < 0) {
            // 向上反向寻找可以填充广告的位置
            for (int i = firstPos - 1; i >= 0; i--) {
                MagazineNativeBean bean = data.get(i);
                if (checkItem(bean, adRspn)) {
                    fillPos = i;
                    NLog.d(TAG, "back up fill ad success, pos: %d", fillPos);
                    break;
                }
            }
        }
        return fillPos;
    }

    /**
     * Checking is also filling. A bean qualifies only if it is an ad slot with no ad view yet. It
     * then takes the view and, when AdvertInfo is present, the ad uuid, SDK id and name. So one
     * response fills at most one bean.
     */
    private static boolean checkItem(MagazineNativeBean bean, AdvertResponse adRspn) {
        if (bean == null || !bean.isAdPos()) {
            return false;
        }

        if (bean.mAdView == null) {
            bean.mAdView = adRspn.getView();
            AdvertInfo adInfo = adRspn.getAdvertInfo();
            if (adInfo != null) {
                bean.setAdId(adInfo.getAdInfoUuId());
                bean.setAdSdkId(adInfo.adId);
                bean.adName = adInfo.adName;
            }
            NLog.d(TAG, "checkItem view: %s", bean.mAdView);
            return true;
        }
        return false;
    }

    public static List<MagazineNativeBean> updateItemAdPos(final List<MagazineNativeBean> data,
                                                    NativeDetailAdEntry detailAd) {
        if (detailAd == null || CollectionUtils.isEmpty(data)) {
            return data;
        }

        final int size = data.size();
        ItemAdEntry itemAd = detailAd.getItemAd();
        if (itemAd != null && !TextUtils.isEmpty(itemAd.getId())) {
            List<Integer> itemAdPos = getItemAdPos(itemAd.getBeginIndex(),
                itemAd.getStep(), itemAd.getCount(), size);
            for (Integer pos : itemAdPos) {
                data.get(pos).setAdPos(true);
                NLog.d(TAG, "content ad pos: %d", pos);
            }
        }
        return data;
    }

    /**
     * Steps by step + 1, never reaches the last index size - 1, and stops after count entries
     * unless count is 0, which means no limit. Example: beginIndex 0, step 2, count 0 and size 10
     * give 1, 4, 7; with count 2 they give 1, 4.
     */
    private static List<Integer> getItemAdPos(int beginIndex, int step, int count, int size) {
        List<Integer> pos = new ArrayList<>();
        if (beginIndex == 0) {
            // 从第0项开始计算会导致位置绑定，header和footer数据插入位置是0和size之后的位置
            beginIndex = 1;
        }

        if (count == 0) {
            for (int i = beginIndex; i < size - 1; i += (step + 1)) {
                pos.add(i);
            }
        } else {
            for (int i = beginIndex, j = 0; j < count && i < size - 1; i += (step + 1), j++) {
                pos.add(i);
            }
        }
        return pos;
    }
}
