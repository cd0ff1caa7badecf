package com.dalrira.magazine.batch;

import android.os.Bundle;

/**
 * The Bundle holds boolean "status" and String "reason". Client reuses one instance for every
 * call.
 */
public interface IRequestResponse {
    /**
     *
     * @param bundle
     * status 成功与失败
     * reason 原因
     */
    public void onResponse(Bundle bundle);
}
