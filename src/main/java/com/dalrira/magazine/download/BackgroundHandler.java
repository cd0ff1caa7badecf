package com.dalrira.magazine.download;

import com.dalrira.magazine.keyguard.advert.AsyncHandler;

/**
 * The download helpers' name for the shared background thread of AsyncHandler.
 */
public class BackgroundHandler extends AsyncHandler {
    private BackgroundHandler() {
    }
}
