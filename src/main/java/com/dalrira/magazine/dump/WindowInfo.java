/*
 * Parses one window's block of text from a window dump into a WindowInfo and classifies that
 * window for lock-screen purposes. valueOf makes three regex passes over the block: key=value
 * properties fill the package, surface, appop, type, floating-layer and size fields; the first
 * Window{...} title gives the id and name; the first fl= line is kept raw as the flag string.
 * WindowStack creates these objects and marks the focused one. The predicates below combine type,
 * package and flag text to tell activities, keyguard and lock-screen windows apart.
 */
package com.dalrira.magazine.dump;

import androidx.annotation.NonNull;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WindowInfo {

    private static final String KEY_PACKAGE = "package";
    private static final String KEY_HAS_SURFACE = "mHasSurface";
    private static final String KEY_APPOP = "appop";
    private static final String KEY_TYPE = "ty";
    private static final String KEY_FLOATING_LAYER = "mIsFloatingLayer";
    private static final String KEY_WIDTH = "w";
    private static final String KEY_HEIGHT = "h";
    private static final String TYPE_BASE_APPLICATION = "BASE_APPLICATION";
    private static final String TYPE_DRAWN_APPLICATION = "DRAWN_APPLICATION";
    private static final String ANDROID = "android";
    private static final String SYSTEMUI = "com.android.systemui";
    /**
     * Matches "fl=" and the rest of its line through the newline. It allows only word characters
     * and whitespace, so a flag line containing any other character is not matched and mFlag stays
     * empty.
     */
    private static final String FLAG_REGEX = "fl=[\\w\\s]+\\n";

    private String mPkgName;
    /**
     * Empty rather than null, so WindowStack can call equals on it even when the block has no
     * parsable title.
     */
    private String mWindowName = "";
    private String mWindowId;
    private String mAppOp;
    private String mType;
    /**
     * Empty by default, so the contains check in isShowWhenLocked still works when no fl= line was
     * found.
     */
    private String mFlag = "";
    private int mWidth;
    private int mHeight;
    private boolean mVisibleApp = false;
    private boolean mFocusedWindow = false;
    private boolean mIsFloatingLayer = false;

    /**
     * Matches a key=value token that must end in whitespace. A value at the very end of the block
     * with no trailing whitespace is not matched. A value containing characters other than word
     * characters and dots fails to match and is skipped.
     */
    private static final String PROPERTY_REGEX = "\\w+=[\\w.]+\\s";
    /**
     * Matches a title such as Window{a1b2 u0 com.example/com.example.Main}. Inside the braces only
     * word characters, dots, slashes and whitespace are allowed.
     */
    private static final String WINDOW_NAME_REGEX = "Window\\{[\\w.\\s\\/]+\\}";

    WindowInfo() {

    }

    void setPackage(String packageName) {
        mPkgName = packageName;
    }

    public String getPkgName() {
        return mPkgName;
    }

    void setWindowName(String windowName) {
        this.mWindowName = windowName;
    }

    public String getWindowName() {
        return mWindowName;
    }

    void setWindowId(String windowId) {
        mWindowId = windowId;
    }

    public String getWindowId() {
        return mWindowId;
    }

    void setType(String type) {
        mType = type;
    }

    public String getType() {
        return mType;
    }

    void setAppOp(String appOp) {
        mAppOp = appOp;
    }

    public String getAppOp() {
        return mAppOp;
    }

    private void setFlag(String flag) {
        this.mFlag = flag;
    }

    private void setWidth(int width) {
        mWidth = width;
    }

    public int getWidth() {
        return mWidth;
    }

   public void setHeight(int height) {
        mHeight = height;
    }

    public int getHeight() {
        return mHeight;
    }

    void setVisibleApp(boolean visibleApp) {
        mVisibleApp = visibleApp;
    }

    boolean isVisibleApp() {
        return mVisibleApp;
    }

    void setFloatingLayer(boolean floatingLayer) {
        mIsFloatingLayer = floatingLayer;
    }

    boolean isFloatingLayer() {
        return mIsFloatingLayer;
    }

    void setFocusedWindow(boolean focusedWindow) {
        mFocusedWindow = focusedWindow;
    }

    public boolean isFocusedWindow() {
        return mFocusedWindow;
    }

    /**
     * True only when mHasSurface parsed as true and the raw fl= line mentions SHOW_WHEN_LOCKED.
     */
    public boolean isShowWhenLocked() {
        return isVisibleApp() && mFlag.contains("SHOW_WHEN_LOCKED");
    }

    /**
     * Expects mType to have been set by a ty= property.
     */
    boolean isActivity() {
        return mType.equals(TYPE_BASE_APPLICATION) || mType.equals(TYPE_DRAWN_APPLICATION);
    }

    private static final String TYPE_STATUS_BAR = "STATUS_BAR";

    private boolean isStatusBar() {
        return mType.equals(TYPE_STATUS_BAR);
    }

    boolean isSystemUI() {
        return SYSTEMUI.equals(mPkgName) || ANDROID.equals(mPkgName);
    }

    /**
     * The keyguard is taken to be a STATUS_BAR-type window owned by system UI or the android
     * package. WindowStack records the first such window as the lock-screen boundary.
     */
    boolean isKeyguard() {
        return isSystemUI() && isStatusBar();
    }

    @Override
    public int hashCode() {
        // Hashes by window id alone, so it relies on a title having been parsed.
        return mWindowId.hashCode();
    }

    @Override
    public @NonNull String toString() {
        return "package: " + mPkgName + ", name: " + mWindowName + ", type = " + mType + ", mAppOp = "
                + mAppOp + ", w = " + mWidth  + ", h = " + mHeight + ", lockScreenActivity = " +
                isShowWhenLocked() + ", isFocusedWindow = " + isFocusedWindow();
    }

    /**
     * Builds a WindowInfo from one window block. Fields the block does not mention keep their
     * defaults.
     */
    static WindowInfo valueOf(String content) {

        WindowInfo windowInfo = new WindowInfo();
        Pattern pattern = Pattern.compile(PROPERTY_REGEX);
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            String property = matcher.group();
            if (property == null) {
                continue;
            }
            // The match ends on one whitespace character, which may be a line break. Stripping it
            // and trimming leaves the bare value, e.g. "w=1080\n" gives key "w" and value "1080".
            property = property.replaceAll("\\n", "");
            property = property.replaceAll("\\r", "");
            String[] ret = property.split("=");
            String key = ret[0];
            String value = ret[1].trim();
            // Keys matching none of the checks are ignored. A key that appears again overwrites
            // the earlier value.
            if (KEY_PACKAGE.equals(key)) {
                windowInfo.setPackage(value);
                continue;
            }

            if (KEY_HAS_SURFACE.equals(key)) {
                // Boolean.valueOf gives true only for "true" in any letter case; any other text
                // gives false.
                windowInfo.setVisibleApp(Boolean.valueOf(value));
                continue;
            }

            if (KEY_APPOP.equals(key)) {
                windowInfo.setAppOp(value);
                continue;
            }

            if (KEY_TYPE.equals(key)) {
                windowInfo.setType(value);
                continue;
            }

            if (KEY_FLOATING_LAYER.equals(key)) {
                windowInfo.setFloatingLayer(Boolean.valueOf(value));
                continue;
            }

            if (KEY_WIDTH.equals(key)) {
                // The regex allows dots, so a value like "1.5" makes Integer.valueOf throw
                // NumberFormatException.
                windowInfo.setWidth(Integer.valueOf(value));
                continue;
            }

            if (KEY_HEIGHT.equals(key)) {
                windowInfo.setHeight(Integer.valueOf(value));
            }
        }

        pattern = Pattern.compile(WINDOW_NAME_REGEX);
        matcher = pattern.matcher(content);
        if (matcher.find()) {
            String windowTitle = matcher.group();
            // Keeps only the text between the braces: for Window{a1b2 u0
            // com.example/com.example.Main} that is "a1b2 u0 com.example/com.example.Main".
            windowTitle = windowTitle.substring(windowTitle.indexOf("{") + 1, windowTitle.indexOf("}"));
            String[] ret = windowTitle.split("\\s");
            if (ret != null && ret.length > 0) {
                String windowId = ret[0];
                // The first token becomes the id and the last the name, and middle tokens such as
                // "u0" are dropped. With a single token, id and name are the same.
                String windowName = ret[ret.length - 1];
                windowInfo.setWindowId(windowId);
                windowInfo.setWindowName(windowName);
            }
        }

        pattern = Pattern.compile(FLAG_REGEX);
        matcher = pattern.matcher(content);
        if (matcher.find()) {
            String flag = matcher.group();
            // Stores the whole match, including the "fl=" prefix and the newline. Only the
            // substring check in isShowWhenLocked reads it.
            windowInfo.setFlag(flag);
        }

        return windowInfo;
    }
}
