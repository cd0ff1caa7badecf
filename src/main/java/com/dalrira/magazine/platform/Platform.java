/*
 * Chooses once, when the class loads, which storage and shared-directory implementations the app
 * uses, depending on whether the run mode reports ME. get returns that single instance, and
 * getConfigStorage and getDiff create a new object on each call.
 */
package com.dalrira.magazine.platform;

import com.dalrira.magazine.utils.QKCommRunMode;

/**
 * 类功能描述：平台差异
 */
public class Platform {

    private static final Platform PLATFORM = findPlatform();

    public static Platform get() {
        return PLATFORM;
    }

    private static Platform findPlatform() {
        try {
            // If the run-mode check throws, the base Platform is used, which supplies the same
            // normal implementations as NORMAL.
            return QKCommRunMode.getDefault().isMEOS() ? new ME() : new NORMAL();
        } catch (Exception e) {
            return new Platform();
        }
    }

    public IConfigStorage getConfigStorage() {
        return new NormalStorage();
    }

    public IDiff getDiff() { return new NormalDiff(); }

    static class NORMAL extends Platform {

        @Override
        public IConfigStorage getConfigStorage() {
            return new NormalStorage();
        }

        @Override
        public IDiff getDiff() {
            return new NormalDiff();
        }

    }

    static class ME extends Platform {

        @Override
        public IConfigStorage getConfigStorage() {
            return new MeStorage();
        }

        @Override
        public IDiff getDiff() {
            return new MeDiff();
        }

    }
}
