package com.dalrira.magazine.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastUtilTest {
    @Test
    public void toastShowsItsText() {
        ToastUtil.showToast(RuntimeEnvironment.getApplication(), "No more pictures");
        assertEquals("No more pictures", ShadowToast.getTextOfLatestToast());
    }
}
