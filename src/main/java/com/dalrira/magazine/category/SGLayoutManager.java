package com.dalrira.magazine.category;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * The category list's staggered grid; CategoryHelper reads its span positions.
 */
public class SGLayoutManager extends StaggeredGridLayoutManager {

    public SGLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }
}
