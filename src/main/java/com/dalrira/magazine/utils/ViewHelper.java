/*
 * Two static view-tree helpers: one finds a direct child by id, and the other moves a child to a
 * new position inside its ViewGroup by calling ViewGroup's internal child-array methods through
 * reflection instead of removeView and addView.
 */
package com.dalrira.magazine.utils;

import android.view.View;
import android.view.ViewGroup;

import com.dalrira.magazine.keyguard.ReflectObjectHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ViewHelper {
    private static final String TAG = "ViewHelper";

    /**
     * Scans only the direct children, in child order, and returns the first one whose id matches;
     * deeper descendants are not searched, and null is returned when nothing matches.
     */
    static public View getChildById(ViewGroup parent, int id) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = parent.getChildAt(i);
            if (id == childView.getId())
                return childView;
        }
        return null;
    }

    /**
     * Moves child to index by taking it out of the parent's child array and inserting it again,
     * which skips the detach and attach steps that removeView and addView would run. A child that
     * is not in parent (oldIndex -1) is left untouched.
     */
    static public void setChildIndex(ViewGroup parent, View child, int index) {
        int oldIndex = parent.indexOfChild(child);
        if (oldIndex >= 0) {
            Method removeFromArrayMethod = ReflectObjectHelper.getMethod(ViewGroup.class,
                    "removeFromArray", int.class);
            Method addInArrayMethod = ReflectObjectHelper.getMethod(ViewGroup.class, "addInArray",
                    View.class, int.class);
            // removeFromArray clears the child's parent link, so mParent is written back after the
            // insert to keep child bound to parent.
            Field mParentField = ReflectObjectHelper.getField(View.class, "mParent");
            try {
                removeFromArrayMethod.invoke(parent, oldIndex);
                // index counts positions after the removal; with three children, moving index 0 to
                // index 2 puts it last.
                addInArrayMethod.invoke(parent, child, index);
                mParentField.set(child, parent);
            } catch (Exception e) {
                // Reflection failures are only logged; layout and redraw are still requested
                // below.
                Log.d(TAG, "setChildIndex exception:" + e);
            }
            parent.requestLayout();
            parent.invalidate();
        }
    }
}
