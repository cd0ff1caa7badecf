/*
 * Static queries on a RecyclerView whose layout manager is an SGLayoutManager. Each reads the
 * per-span visible positions and reduces them to one number, to tell whether the last row is
 * reached and which positions sit at the screen's edges.
 */
package com.dalrira.magazine.category;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrira.magazine.utils.Log;

public class CategoryHelper {
    private static final String TAG = "CategoryHelper";

    /**
     * Takes the larger last-visible position of the first two spans, so at least two spans are
     * required; with 11 items the result is true when that position is 10.
     */
    static boolean isFlingLast(RecyclerView recyclerView) {
        SGLayoutManager sgManager = (SGLayoutManager) recyclerView.getLayoutManager();
        int[] lastVisiblePos = sgManager.findLastVisibleItemPositions(new int[sgManager.getSpanCount()]);
        int max = (lastVisiblePos[0] > lastVisiblePos[1]) ? lastVisiblePos[0] : lastVisiblePos[1];
        int totalItemCount = sgManager.getItemCount();
        Log.d(TAG, "lastVisiblePos = " + max + ", totalItemCount = " + totalItemCount);
        return max == totalItemCount - 1;
    }

    static int getFirstVisiblePosition(RecyclerView recyclerView) {
        SGLayoutManager sgManager = (SGLayoutManager) recyclerView.getLayoutManager();
        if (null == sgManager || sgManager.getSpanCount() <= 0) {
            return -1;
        }
        // Only the first and last span entries are compared and the smaller is returned, so [4, 3]
        // gives 3; -1 means there is no manager or no span.
        int[] lastVisiblePosition = sgManager.findFirstVisibleItemPositions(new int[sgManager.getSpanCount()]);
        if (null == lastVisiblePosition || lastVisiblePosition.length <= 0) {
            return -1;
        }
        int length = lastVisiblePosition.length;
        if (lastVisiblePosition[0] > lastVisiblePosition[length - 1]) {
            return lastVisiblePosition[length - 1];
        }
        return lastVisiblePosition[0];
    }

    static int getLastVisiblePosition(RecyclerView recyclerView) {
        SGLayoutManager sgManager = (SGLayoutManager) recyclerView.getLayoutManager();
        if (null == sgManager || sgManager.getSpanCount() <= 0) {
            return -1;
        }
        // Returns the larger of the first and last span entries, so [7, 9] gives 9.
        int[] lastVisiblePosition = sgManager.findLastVisibleItemPositions(new int[sgManager.getSpanCount()]);
        if (null == lastVisiblePosition || lastVisiblePosition.length <= 0) {
            return -1;
        }

        int length = lastVisiblePosition.length;
        if (lastVisiblePosition[length - 1] < lastVisiblePosition[0]) {
            return lastVisiblePosition[0];
        }
        return lastVisiblePosition[length - 1];
    }
}
