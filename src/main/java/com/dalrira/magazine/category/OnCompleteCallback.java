/*
 * Handles the reply to a category page request for a CategoryActivity that is held only weakly, so
 * a pending request does not keep a closed screen in memory. Wrong result types and failures show
 * the error view, and the end-of-list code shows the end state. A successful reply adds the items
 * and then refreshes the footer.
 */
package com.dalrira.magazine.category;

import com.dalrira.magazine.abroad.request.GsonProtocol;
import com.dalrira.magazine.utils.NLog;

import java.lang.ref.WeakReference;

public class OnCompleteCallback implements GsonProtocol.OnCompleteCallback {
    private static final String TAG = "OnCompleteCallback";
    private WeakReference<CategoryActivity> mRef;

    public OnCompleteCallback(CategoryActivity activity) {
        mRef = new WeakReference<>(activity);
    }

    @Override
    public void onComplete(boolean status, Object result) {
        NLog.d(TAG, "status = %b ,result = %s", status, result);
        // Returns quietly once the activity has been collected.
        if (mRef == null || mRef.get() == null) {
            return;
        }
        boolean reachedEnd = false;
        CategoryActivity act = mRef.get();

        if (!(result instanceof CategoryResponse)) {
            NLog.w(TAG, "status is false or result type is error!");
            act.showErrorView();
            return;
        }

        CategoryResponse response = (CategoryResponse) result;
        // A failed status with err_code 1004 means there are no more pages. Any other failed
        // response shows the error view; a successful one passes its list to addItems.
        if (!status && response.errCode == 1004) {
            reachedEnd = true;
        } else if (!status) {
            act.showErrorView();
            return;
        }


        if (reachedEnd) {
            act.showToEnd();
        } else {
            act.addItems(response.mCategorys);
            act.updateFootView();
        }
    }
}
