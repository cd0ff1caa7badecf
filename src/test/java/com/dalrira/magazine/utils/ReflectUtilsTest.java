package com.dalrira.magazine.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;

/** Fluent reflection on private members, as the keyguard code uses it on SystemUI objects. */
public class ReflectUtilsTest {

    static class Base {
        private String mService = "service";
    }

    static class Target extends Base {
        private int mCount = 2;

        private int add(int value) {
            mCount += value;
            return mCount;
        }

        private void reset() {
            mCount = 0;
        }
    }

    @Test
    public void readsWritesAndCallsPrivateMembers() {
        Target target = new Target();

        assertEquals("service", ReflectUtils.reflect(target).field("mService").<String>get());
        ReflectUtils.reflect(target).field("mCount", 5);
        assertEquals(8, ReflectUtils.reflect(target).method("add", 3).<Integer>get().intValue());

        ReflectUtils self = ReflectUtils.reflect(target);
        assertSame(target, self.method("reset").get());
        assertEquals(0, (int) self.field("mCount").<Integer>get());
    }

    @Test
    public void missingMemberThrowsReflectException() {
        try {
            ReflectUtils.reflect(new Target()).method("add", "not an int");
            fail();
        } catch (ReflectUtils.ReflectException expected) {
            // callers catch exactly this type
        }
    }
}
