/*
 * Splits a full window dump into per-window blocks, parses each with WindowInfo.valueOf, and keeps
 * them in dump order. The mCurrentFocus title is read first, so put can flag the focused window as
 * each is added. put also records the index of the first keyguard window, which
 * getLockScreenWindow uses as the boundary for non-activity windows.
 */
package com.dalrira.magazine.dump;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WindowStack {

    /**
     * Used as literal text with indexOf: each block runs from one occurrence to the next, or to
     * the end of the dump.
     */
    private static final String WINDOW_PREFIX_REGEX = "Window #";
    private static final String FOCUSED_WINDOW_REGEX = "mCurrentFocus=Window\\{[\\w.\\s\\/]+\\}";

    ArrayList<WindowInfo> mStack = new ArrayList<>();
    /**
     * Stays -1 until a keyguard window is put. While it is -1, i < mKeyguardIndex is never true,
     * so no non-activity window is listed.
     */
    private int mKeyguardIndex = -1;
    /**
     * Holds the last token of the mCurrentFocus title. While it is null, equals never matches and
     * no window is marked focused.
     */
    private String mFocusedWindow = null;

    /**
     * Must be called after setFocusedWindow, because the focus mark is decided only here, at
     * insertion time.
     */
    void put(WindowInfo windowInfo) {

        int index = mStack.size();
        if (windowInfo.isKeyguard() && mKeyguardIndex < 0) {
            mKeyguardIndex = index;
        }

        if (windowInfo.getWindowName().equals(mFocusedWindow)) {
            windowInfo.setFocusedWindow(true);
        }
        mStack.add(windowInfo);
    }

    void setFocusedWindow(String name) {
        mFocusedWindow = name;
    }

    public @Nullable WindowInfo getCurrentFocusWindow() {
        WindowInfo focusWindow = null;
        // Scans the whole stack and keeps the last window whose name matches.
        for (WindowInfo windowInfo : mStack) {
            if (windowInfo.getWindowName().equals(mFocusedWindow)) {
                focusWindow = windowInfo;
            }
        }

        return focusWindow;
    }

    public ArrayList<WindowInfo> getLockScreenWindow() {
        ArrayList<WindowInfo> lockScreenWindow = new ArrayList<>();
        WindowInfo windowInfo;

        for(int i = 0; i < mStack.size(); i++) {
            windowInfo = mStack.get(i);
            // Activities count when shown over the lock screen; other windows only when
            // stacked below the keyguard and not floating or system UI.
            if (windowInfo.isActivity() ? windowInfo.isShowWhenLocked() :
                        i < mKeyguardIndex &&
                        !windowInfo.isFloatingLayer() &&
                        !windowInfo.isSystemUI()) {
                lockScreenWindow.add(windowInfo);
            }
        }
        return lockScreenWindow;
    }

    /**
     * Reads the focused name before splitting the dump, so each put can mark the focused window.
     */
    public static WindowStack valueOf(String content) {

        WindowStack windowStack = new WindowStack();
        Pattern pattern = Pattern.compile(FOCUSED_WINDOW_REGEX);
        Matcher matcher = pattern.matcher(content);
        if (matcher.find()) {
            String focusedWindowName = matcher.group();
            focusedWindowName = focusedWindowName.substring(focusedWindowName.indexOf("{") + 1,
                    focusedWindowName.indexOf("}"));
            String[] ret = focusedWindowName.split("\\s");
            if (ret != null && ret.length > 0) {
                focusedWindowName = ret[ret.length - 1];
                windowStack.setFocusedWindow(focusedWindowName);
            }
        }

        int windowStartIndex = content.indexOf(WINDOW_PREFIX_REGEX);
        int windowEndIndex;

        while (true) {
            // Searches from start + 1 so the prefix at the current start is not found again. For
            // example, prefixes at 100 and 400 give the blocks [100, 400) and [400, end).
            windowEndIndex = content.indexOf(WINDOW_PREFIX_REGEX, windowStartIndex + 1);
            if (windowEndIndex < 0) {
                windowEndIndex = content.length();
            }

            String windowContent = content.substring(windowStartIndex, windowEndIndex);
            WindowInfo windowInfo = WindowInfo.valueOf(windowContent);
            windowStack.put(windowInfo);

            // The block reaching the end of the content is the last one, so the loop stops after
            // parsing it.
            if (windowEndIndex == content.length()) {
                break;
            }

            windowStartIndex = windowEndIndex;
        }

        return windowStack;
    }
}
