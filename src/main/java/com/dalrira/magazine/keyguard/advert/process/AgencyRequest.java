/*
 * Describes one ad request: a position, an SDK name, an extra string and a layout style, plus a
 * callback and a download-install listener that can be replaced later. Requests are made only
 * through Builder, whose build puts in a SimpleCallback when none is given. The request therefore
 * holds a callback unless setCallback(null) is called afterwards. layStyle is copied only when
 * AdConfig.isNewStyle accepts it, and otherwise stays 0.
 */
package com.dalrira.magazine.keyguard.advert.process;

import com.dalrira.magazine.keyguard.advert.loader.DownloadInstallListener;
import com.dalrira.magazine.utils.AdConfig;

public class AgencyRequest {


    public final int pos;
    public final String sdk;
    public final String extra;
    /**
     * Stays 0 unless build chose the new-style constructor; it is public and mutable afterwards.
     */
    public int layStyle;
    private Callback callback;

    private AgencyRequest(int pos, String sdk, String extra, Callback callback) {
        this.pos = pos;
        this.sdk = sdk;
        this.extra = extra;
        this.callback = callback;
    }

    private AgencyRequest(int pos, String sdk, String extra, int layStyle, Callback callback) {
        this.pos = pos;
        this.sdk = sdk;
        this.extra = extra;
        this.layStyle = layStyle;
        this.callback = callback;
    }

    public Callback getCallback() {
        return callback;
    }

    /**
     * Returns this so that calls can be chained.
     */
    public AgencyRequest setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public DownloadInstallListener getDownloadInstallListener() {
        return downloadInstallListener;
    }

    public void setDownloadInstallListener(DownloadInstallListener downloadInstallListener) {
        this.downloadInstallListener = downloadInstallListener;
    }

    /**
     * Null until setDownloadInstallListener is called; the builder gives no default.
     */
    private DownloadInstallListener downloadInstallListener;

    /**
     * Leaves out layStyle and the listener.
     */
    @Override
    public String toString() {
        return "AgencyRequest{" +
                "pos=" + pos +
                ", sdk='" + sdk + '\'' +
                ", extra='" + extra + '\'' +
                ", callback=" + callback +
                '}';
    }

    public static final class Builder {
        int pos;
        String sdk;
        String extra;
        int layStyle;
        Callback callback;

        public Builder setPos(int pos) {
            this.pos = pos;
            return this;
        }

        public Builder setSdk(String sdk) {
            this.sdk = sdk;
            return this;
        }

        public Builder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public Builder setLayStyle(int layStyle) {
            this.layStyle = layStyle;
            return this;
        }

        public Builder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public AgencyRequest build() {
            // Putting in a SimpleCallback means request handlers can invoke the callback without a
            // null check.
            if (callback == null) {
                callback = new SimpleCallback();
            }
            // A style that isNewStyle rejects is dropped. For example, a builder given a non-new
            // style yields a request whose layStyle reads 0.
            if (AdConfig.isNewStyle(layStyle)) {
                return new AgencyRequest(pos, sdk, extra, layStyle, callback);
            } else {
                return new AgencyRequest(pos, sdk, extra, callback);
            }
        }
    }
}
