/*
 * Variant of the custom widget that keeps only the component parsed from a "custom(...)" spec,
 * with no service binding. Its spec helpers follow the same format and checks as CustomWidget, and
 * listening changes are only recorded.
 */
package com.dalrira.magazine.lockscreen;

import android.content.ComponentName;

public class CustomWidgetC extends LockscreenWidgetImpl {
    public static final String PREFIX = "custom(";
    private static final long UNBIND_DELAY = 30000L;

    private static final boolean DEBUG = false;

    private final ComponentName mComponent;

    private boolean mListening;
    private CustomWidgetC(LockscreenWidgetHost host, String component) {
        super(host);

        // The argument is the text between "custom(" and ")", parsed as a flattened ComponentName.
        mComponent = ComponentName.unflattenFromString(component);

    }

    @Override
    protected void handleUpdateState(Object arg) {
    }

    public ComponentName getComponent() {
        return mComponent;
    }


    @Override
    public void handleSetListening(boolean listening) {
        if (mListening == listening) return;
        mListening = listening;
    }

    @Override
    protected void handleDestroy() {
        super.handleDestroy();
    }

    public static String toSpec(ComponentName name) {
        return PREFIX + name.flattenToShortString() + ")";
    }

    public static ComponentName getComponentFromSpec(String spec) {
        // Like CustomWidget.getComponentFromSpec, this trusts the spec's framing and only rejects
        // an empty inner part.
        final String action = spec.substring(PREFIX.length(), spec.length() - 1);
        if (action.isEmpty()) {
            throw new IllegalArgumentException("Empty custom widget spec action");
        } else {
            return ComponentName.unflattenFromString(action);
        }
    }

    public static LockscreenWidget create(LockscreenWidgetHost host, String spec) {
        // Both ends of the spec are checked before the inner text is cut out; an empty inner text
        // throws as well.
        if (spec == null || !spec.startsWith(PREFIX) || !spec.endsWith(")")) {
            throw new IllegalArgumentException("Bad custom widget spec: " + spec);
        }
        final String action = spec.substring(PREFIX.length(), spec.length() - 1);
        if (action.isEmpty()) {
            throw new IllegalArgumentException("Empty custom widget spec action");
        } else {
            return new CustomWidgetC(host, action);
        }
    }
}
