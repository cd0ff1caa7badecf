package com.dalrira.common.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** diffLeft gives what only one side holds, and leaves the caller's collections as they are. */
public class CollectionUtilsTest {

    @Test
    public void diffLeftJoinsBothSidesDifferences() {
        List<String> l = new ArrayList<>(Arrays.asList("a", "b"));
        List<String> r = new ArrayList<>(Arrays.asList("b", "c"));

        assertEquals(new HashSet<>(Arrays.asList("a", "c")), new HashSet<>(CollectionUtils.diffLeft(l, r)));
        assertEquals(Arrays.asList("b", "c"), r);
    }
}
