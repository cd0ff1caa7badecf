package com.dalrira.magazine.network.config.ad;

import com.dalrira.magazine.network.config.ad.entry.ItemAdEntry;

/**
 * Gson bean of one entry of the native detail ad config (see AdDefault.NATIVE_DETAIL_AD).
 */
public class NativeDetailAdEntry {
    private int sid;
    private HeadAdEntry headAd;
    private ItemAdEntry itemAd;
    private FootAdEntry footAd;
    private HoveringFootAdEntry hoveringFootAd;

    public int getSid() {
        return sid;
    }

    public HeadAdEntry getHeadAd() {
        return headAd;
    }

    public ItemAdEntry getItemAd() {
        return itemAd;
    }

    public FootAdEntry getFootAd() {
        return footAd;
    }

    public HoveringFootAdEntry getHoveringFootAd() {
        return hoveringFootAd;
    }

    /** One ad slot of the page: its ad position id and the interval between its ads. */
    public static class HeadAdEntry {
        private String id;
        private int interval;

        public String getId() {
            return id;
        }

        public int getInterval() {
            return interval;
        }
    }

    public static class FootAdEntry extends HeadAdEntry {
    }

    public static class HoveringFootAdEntry extends HeadAdEntry {
        private int layStyle;

        public int getLayStyle() {
            return layStyle;
        }
    }
}
