/*
 * Chain-of-responsibility base. support runs this link's resolve; when that is not resolved, it
 * passes the same request on, and returns null at the end of the chain. A resolved link's
 * templates go to the request's weighter.
 */
package com.dalrira.magazine.ad.picker;

import com.dalrira.magazine.been.AdTemplateEntry;
import com.dalrira.magazine.utils.NLog;

import java.util.List;

public abstract class Support {
    private static final String TAG = "Support";

    private Support mNext;

    public Support() {
    }

    /**
     * Returns the argument rather than this, so links can be chained as a.setNext(b).setNext(c).
     */
    public Support setNext(Support next) {
        this.mNext = next;
        return mNext;
    }

    public final AdTemplateEntry support(Request request) {
        Response response = resolve(request);
        boolean resolved = response != null && response.isResolved();
        List<AdTemplateEntry> templates = response != null ? response.getTemplates() : null;
        if (!resolved) {
            return mNext != null ? mNext.support(request) : fail();
        }

        NLog.d(TAG, "PK:support= %s", this.getClass().getSimpleName());
        return request.getWeighter().onWeight(templates);
    }

    protected abstract Response resolve(Request request);

    private AdTemplateEntry fail() {
        return null;
    }
}
