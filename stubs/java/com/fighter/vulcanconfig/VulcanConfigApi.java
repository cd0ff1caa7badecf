/*
 * Stand-in for the ad-config SDK's entry point (com.fighter.vulcanconfig.VulcanConfigApi), which
 * no registry serves. Its config lists are empty until setConfigList gives one.
 */
package com.fighter.vulcanconfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VulcanConfigApi {
    private static final VulcanConfigApi INSTANCE = new VulcanConfigApi();

    private final Map<String, List<AppConfig>> mLists = new HashMap<String, List<AppConfig>>();

    public static VulcanConfigApi getInstance() {
        return INSTANCE;
    }

    public synchronized List<AppConfig> getConfigList(int type, int subType) {
        List<AppConfig> list = mLists.get(type + "/" + subType);
        return list == null ? new ArrayList<AppConfig>() : new ArrayList<AppConfig>(list);
    }

    public synchronized void setConfigList(int type, int subType, List<AppConfig> list) {
        mLists.put(type + "/" + subType, new ArrayList<AppConfig>(list));
    }
}
