/*
 * Builds the lock-screen tool menu from two sources and keeps the second one stored. A bundled
 * JSON asset yields a fixed default list, filtered by which of its intents resolve on the device.
 * Server tool configs are flattened into rows of a content-provider table by addToolconfig;
 * downloadToolsImage then fetches each icon and writes its local path back into the matching rows,
 * and getToolConfigOrderList reads the rows, drops those lacking a local icon or a usable app, and
 * orders the rest. The singleton keeps its context only weakly, so once that context is collected
 * every operation returns an empty list, null or false.
 */
package com.dalrira.magazine.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.dalrira.common.utils.AndroidUtil;
import com.dalrira.magazine.R;
import com.dalrira.magazine.been.ToolAppInfo;
import com.dalrira.magazine.been.ToolConfig;
import com.dalrira.magazine.been.ToolMenuAppBean;
import com.dalrira.magazine.keyguard.tools.game.GameHelper;
import com.dalrira.magazine.network.http.OkHttpManager;
import com.dalrira.magazine.utils.FileUtil;
import com.dalrira.magazine.utils.IOUtil;
import com.dalrira.magazine.utils.ImageLoaderContract;
import com.dalrira.magazine.utils.IntentUtils;
import com.dalrira.magazine.utils.MagazineUtils;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.Utils;
import com.dalrira.magazine.utils.Values;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class ToolConfigManager {
    private static final String TAG = "ToolConfigManager";
    public static final String SEARCH_PACKAGENAME = "com.system.search";
    public static final String CALCULATOR_PACKAGENAME = "com.android.calculator2";
    public static final String CALCULATOR_CLASSNAME = "com.android.calculator2.Calculator";
    public static final String LAUNCHERCARD_CLASSNAME = "com.dalrira.cardmanager2";
    public static final String FromToolMenu = "ToolMenu";

    /**
     * The search tool is kept only when the installed search app's version code is strictly
     * greater than this value.
     */
    public static final int searchMinVersion = 104015;
    private static final String TAG_ICON_TELEPHONE = "telephone";
    public static final String TAG_ICON_FLASHLIGHT = "flashlight";
    private static final String TAG_ICON_CAMERA = "camera";
    public static final String TAG_ICON_XTIME = "xtime";
    public static final String TAG_ICON_CALCULATOR = "calculator";
    public static final String TAG_ICON_SEARCH = "search";
    public static final String TAG_ICON_NEWS = "news";
    public static final String TAG_ICON_GAME = "game";
    public static final String TAG_ICON_LAUNCHERCARD = "launcherCard";
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a half-built
     * instance.
     */
    private static volatile ToolConfigManager sInstance;
    /**
     * Held weakly so the singleton does not pin a context; getContext returns null once it has
     * been collected.
     */
    private WeakReference<Context> mContextRef;
    /**
     * Directory prefix for downloaded tool icons; file names from FileUtil.encode are appended
     * directly, so the path is expected to end with a separator, as the "toolImage/" argument
     * suggests.
     */
    private String toolImagePath;
    //在锁屏支持情况下
    private String LauncherTypeFlag = "launcherOnLockScreen=true";
    /**
     * Matched the same way as LauncherTypeFlag to mark a tool as an online type.
     */
    private String isOnlineUrl = "online=true";

    private ToolConfigManager(Context context) {
        // Prefers the application context so that holding it beyond an activity's life causes no
        // leak; a null context is stored as is, which makes every later call behave as if the
        // context were gone.
        mContextRef = new WeakReference<>(context != null ? context.getApplicationContext() != null ?
                context.getApplicationContext() : context : context);
        toolImagePath = MagazineUtils.getImagePath(getContext(), "toolImage/");
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static ToolConfigManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ToolConfigManager.class) {
                if (sInstance == null) {
                    sInstance = new ToolConfigManager(context);
                }
            }
        }
        return sInstance;
    }

    public List<ToolMenuAppBean> getToolMenuAppData() {
        return getDefaultAppInfoList();
    }

    private String imageTranslateUri(int redId) {
        if (getContext() == null) {
            return null;
        }
        Resources r = getContext().getResources();
        Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                + "://" + r.getResourcePackageName(redId) + '/'
                + r.getResourceTypeName(redId) + '/'
                + r.getResourceEntryName(redId));
        return uri.toString();
    }

    /**
     * Reads the bundled default tool list and keeps only entries whose tag is handled below and
     * whose app is usable on this device. Each kept bean gets its tag as name, the intent URI that
     * passed the check, and a local drawable id.
     */
    public List<ToolMenuAppBean> getDefaultAppInfoList() {
        NLog.d(TAG, "getDefaultAppInfoList");
        List<ToolMenuAppBean> list = new ArrayList<>();
        if (getContext() == null) {
            return list;
        }
        String jsonData = readDefaultAppInfoDataFromAsset(getContext());
        if (!TextUtils.isEmpty(jsonData)) {
            try {
                JSONArray jsonArray = new JSONArray(jsonData);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Set to true by a case only when that entry should be kept; unknown tags
                    // leave it false and are dropped.
                    boolean exit = false;
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ToolMenuAppBean bean = new ToolMenuAppBean();
                    String name = jsonObject.getString("mAppName");
                    String intentUri = jsonObject.getString("mIntent");
                    String tag = jsonObject.getString("tag");
                    switch (tag) {
                        case TAG_ICON_TELEPHONE:
                            exit = true;
                            bean.setDrawableId(R.drawable.magazine_tool_menu_telephone_icon);
                            break;
                        case TAG_ICON_FLASHLIGHT:
                            exit = true;
                            bean.setDrawableId(R.drawable.magazine_tool_menu_flashlight_icon);
                            bean.setSelectedDrawable(R.drawable.magazine_tool_menu_flashlight_selected_icon);
                            break;
                        case TAG_ICON_CAMERA:
                            exit = true;
                            bean.setDrawableId(R.drawable.magazine_tool_menu_camera_icon);
                            break;
                        case TAG_ICON_XTIME:
                            exit = true;
                            bean.setDrawableId(R.drawable.magazine_tool_menu_xtime_icon);
                            // When the primary intent does not resolve, the entry's mIntent2 is
                            // tried, and the entry is dropped only if neither resolves; the bean
                            // then carries whichever URI was checked last.
                            if (!Utils.isIntentAvailable(getContext(), Intent.parseUri(intentUri, 0))) {
                                intentUri = jsonObject.getString("mIntent2");
                                if (!Utils.isIntentAvailable(getContext(), Intent.parseUri(intentUri, 0))) {
                                    exit = false;
                                }
                            }
                            break;
                        case TAG_ICON_CALCULATOR:
                            exit = true;
                            bean.setDrawableId(R.drawable.magazine_tool_menu_calculator_icon);
                            if (!Utils.isIntentAvailable(getContext(), Intent.parseUri(intentUri, 0))) {
                                intentUri = jsonObject.getString("mIntent2");
                                if (!Utils.isIntentAvailable(getContext(), Intent.parseUri(intentUri, 0))) {
                                    exit = false;
                                }
                            }
                            break;
                        case TAG_ICON_NEWS:
                            exit = true;
                            bean.setDrawableId(R.drawable.magazine_tool_menu_news_red_icon);
                            bean.setLauncherOnLockScreen(true);
                            bean.setGifIcon(true);
                            break;
                        case TAG_ICON_GAME:
                            // The game entry is offered only while GameHelper reports it open and
                            // one of its two intents names an installed app; otherwise exit stays
                            // false.
                            if (GameHelper.isOpen()) {
                                bean.setDrawableId(R.drawable.magazine_tool_menu_game_icon);
                                bean.setLauncherOnLockScreen(true);
                                String intent2 = jsonObject.getString("mIntent2");
                                boolean result = IntentUtils.existApp(getContext(), intentUri, intent2);
                                exit = result;
                            }
                            break;
                        // Search is never added to the default list; it appears only through the
                        // stored server config, where its version is checked in getToolApp.
                        case TAG_ICON_SEARCH: {
                            break;
                        }
                    }
                    // The name is the tag, not mAppName, so later code can match the bean against
                    // the TAG_ICON constants.
                    if (exit) {
                        bean.setName(tag);
                        bean.setIntent(intentUri);
                        list.add(bean);
                    }
                }

            } catch (Exception e) {
                NLog.w(TAG, "Exception " + e);
            }
        }
        return list;
    }

    /**
     * 从文件读取默认应用数据
     */
    @Nullable
    @WorkerThread
    public String readDefaultAppInfoDataFromAsset(@NonNull Context context) {
        String minUpdateCountryPath = "default_tool_config_data.json";
        if (TextUtils.isEmpty(minUpdateCountryPath)) {
            NLog.d(TAG, "default_tool_config_data filePath is null | %s", minUpdateCountryPath);
            return null;
        }
        // The JSON text is read from the app's assets; a missing or unreadable asset gives an
        // empty or null string, which getDefaultAppInfoList treats as an empty list.
        return DBUtil.readJsonArrayFromAsset(context, minUpdateCountryPath);
    }

    /**
     * Replaces the whole stored tool table with the given configs; null or empty input leaves the
     * table untouched and returns false.
     */
    public boolean addToolconfig(ArrayList<ToolConfig> data) {
        NLog.d(TAG, "addToolconfig");
        if (data == null || data.size() == 0) {
            return false;
        }
        return addToolconfigDataToDB(data);
    }

    /**
     * Returns at most five tools: the one with the smallest pos_right is placed last, and the
     * remaining tools, ordered by position, fill up to four slots before it. Example with
     * A(pos_right 3, position 0), B(1, 5), C(2, 1): sorting by pos_right gives B, C, A, so B is
     * the last slot; C and A sorted by position give A, C; the result is A, C, B.
     */
    public List<ToolMenuAppBean> getToolConfigOrderList() {
        List<ToolMenuAppBean> list = new ArrayList<>();
        ArrayList<ToolConfig> result = new ArrayList<>();
        ArrayList<ToolConfig> oneData = new ArrayList<>();
        ArrayList<ToolConfig> otherData = new ArrayList<>();
        ArrayList<ToolConfig> data = getToolConfigList();

        int size = data.size();
        if (data.size() == 0) {
            return list;
        }
        // Sorting by pos_right brings the tool reserved for the last slot to index 0. The
        // subtraction compares correctly as long as the values are small enough not to overflow an
        // int.
        Collections.sort(data, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                if (o1 instanceof ToolConfig && o2 instanceof ToolConfig) {
                    ToolConfig calender1 = (ToolConfig) o1;
                    ToolConfig calender2 = (ToolConfig) o2;
                    return calender1.getPos_right() - calender2.getPos_right();
                } else {
                    throw new ClassCastException("不能转换为ToolConfig类型");
                }
            }
        });
        // oneData keeps a copy of the full pos_right order before the reserved tool is removed
        // from data.
        oneData.addAll(data);
        // Safe because size is at least 1 here; with a single row, data becomes empty and no
        // branch below matches, so an empty list is returned.
        data.remove(0);
        Collections.sort(data, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                if (o1 instanceof ToolConfig && o2 instanceof ToolConfig) {
                    ToolConfig calender1 = (ToolConfig) o1;
                    ToolConfig calender2 = (ToolConfig) o2;
                    return calender1.getPosition() - calender2.getPosition();
                } else {
                    throw new ClassCastException("不能转换为ToolConfig类型");
                }
            }
        });
        otherData.addAll(data);
        // size counts every stored row, so otherData always has size - 1 entries and each branch
        // reads only indexes it has; for five or more rows only the first four by position are
        // used.
        if (size == 2) {
            result.add(otherData.get(0));
            result.add(oneData.get(0));
        } else if (size == 3) {
            result.add(otherData.get(0));
            result.add(otherData.get(1));
            result.add(oneData.get(0));
        } else if (size == 4) {
            result.add(otherData.get(0));
            result.add(otherData.get(1));
            result.add(otherData.get(2));
            result.add(oneData.get(0));
        } else if (size >= 5) {
            result.add(otherData.get(0));
            result.add(otherData.get(1));
            result.add(otherData.get(2));
            result.add(otherData.get(3));
            result.add(oneData.get(0));
        }
        try {
            for (int i = 0; i < result.size(); i++) {
                ToolConfig toolConfig = result.get(i);
                ToolMenuAppBean bean = new ToolMenuAppBean();
                // The unselected icon's local path is prefixed for the image loader, while the
                // selected icon path is passed through unchanged.
                bean.setUrl(ImageLoaderContract.prefix(toolConfig.getImage_local_unselect()));
                bean.setIntent(toolConfig.getIntent());
                bean.setName(toolConfig.getName());
                // 用于图片选中时显示
                bean.setSelectedUrl(toolConfig.getImage_local_select());
                // 实际点击跳转的intent
                bean.setRealIntent(toolConfig.getRealIntent());
                bean.setLauncherOnLockScreen(toolConfig.getLauncherOnLockScreen());
                bean.setOnlineType(toolConfig.isOnlineType());
                list.add(bean);
            }
        } catch (Exception e) {
            NLog.w(TAG, "Exception " + e);
        }
        return list;
    }

    /**
     * Reads every row of the tool table, and getToolApp appends a ToolConfig only for rows that
     * pass its checks, so the list may be shorter than the cursor count.
     */
    private ArrayList<ToolConfig> getToolConfigList() {
        ArrayList<ToolConfig> list = new ArrayList<>();
        if (getContext() == null) {
            return list;
        }
        Cursor cursor = null;
        try {
            cursor = getContext().getContentResolver().query(Values.TABLE_TOOL_CONFIG_URI, null, null, null, null);
            if (cursor != null) {
                NLog.w(TAG, "getToolConfigList count " + cursor.getCount());
                while (cursor.moveToNext()) {
                    getToolApp(cursor, list);
                }
            }
        } catch (Exception e) {
            NLog.w(TAG, "getNeedToDownload Exception " + e);
        } finally {
            // The cursor is closed even when a row throws, because each row's exception is caught
            // inside getToolApp and a query failure is caught here.
            IOUtil.closeQuietly(cursor);
        }
        NLog.d(TAG, "getToolConfigList result.size = " + list.size());
        return list;
    }

    /**
     * Turns one cursor row into a ToolConfig and appends it only if the row has both a name and a
     * local unselected icon and some app for it is usable. The name column may hold several
     * comma-joined candidates, each written as name/extra, with intent, min_unlock_version and
     * type joined in the same order by addToolconfigDataToDB.
     */
    private void getToolApp(Cursor cursor, ArrayList<ToolConfig> result) {
        try {
            String camera = cursor.getString(cursor.getColumnIndex("name"));
            String local_unselect = cursor.getString(cursor.getColumnIndex("image_local_unselect"));
            // Rows whose icon has not been downloaded yet have an empty image_local_unselect, so a
            // tool only shows after downloadToolsImage has recorded its file.
            if (TextUtils.isEmpty(local_unselect) || TextUtils.isEmpty(camera)) {
                NLog.d(TAG, "name:%s local url :%s is empty", camera, local_unselect);
                return;
            }
            NLog.d(TAG, "name:%s local url not empty", camera);
            String intent = cursor.getString(cursor.getColumnIndex("intent"));
            String min_unlock_version = cursor.getString(cursor.getColumnIndex("min_unlock_version"));
            String type = cursor.getString(cursor.getColumnIndex("type"));
            boolean flag = false;
            ToolConfig toolApp = new ToolConfig();
            // Several candidates: the first one whose intent resolves supplies name, version,
            // intent and type. For "camA/x,camB/y" where only the second intent resolves, the tool
            // is named camB. If no candidate resolves, flag stays false and the row is dropped.
            if (camera.contains(",")) {
                String[] cameraData = camera.split(",");
                String[] intentData = intent.split(",");
                String[] min_unlock_versionData = min_unlock_version.split(",");
                String[] typeData = type.split(",");
                // 查找工具是否可用 采用办法是通过解析工具能跳转的intent，哪个能跳转成功表示该工具可用
                for (int i = 0, length = cameraData.length; i < length; i++) {
                    String[] subData = cameraData[i].split("/");
                    if (subData == null || subData.length < 1) {
                        return;
                    }
                    // The i-th version must exist and be numeric; otherwise the exception is
                    // caught at the end and the row is dropped.
                    int min_unlock = Integer.parseInt(min_unlock_versionData[i]);
                    boolean available = intentData != null && intentData.length > i ? Utils.isIntentAvailable(getContext(), Intent.parseUri(intentData[i], 0)) : false;
                    if (available) {
                        flag = true;
                        subData[0].trim();
                        toolApp.setName(subData[0].trim());
                        toolApp.setVersion(min_unlock);
                        if (intentData != null && intentData.length > i) {
                            toolApp.setIntent(intentData[i]);
                            flag = true;
                        } else {
                            flag = false;
                        }
                        if (typeData != null && typeData.length > i) {
                            toolApp.setType(typeData[i]);
                        }
                        // Stops at the first usable candidate so later ones cannot overwrite the
                        // fields already set.
                        if (flag) {
                            break;
                        }
                    }
                }
            } else {
                // A single candidate; a non-numeric min_unlock_version throws here and the row is
                // dropped.
                int min_unlock = Integer.parseInt(min_unlock_version);
                String[] subData = camera.split("/");
                // Type "2" tools are kept without any check that their intent resolves.
                if (type != null && type.equals("2")) {
                    toolApp.setName(subData != null ? subData[0] : "");
                    toolApp.setIntent(intent);
                    toolApp.setVersion(min_unlock);
                    toolApp.setType(type);
                    flag = true;
                } else {
                    if (subData == null || subData.length < 1) {
                        flag = false;
                    } else if (subData[0].trim().equals(ToolConfigManager.TAG_ICON_SEARCH)) {
                        // The optional second segment names the search package to check, falling
                        // back to SEARCH_PACKAGENAME; for "search/pkg" the installed version of
                        // pkg must exceed searchMinVersion.
                        String packageName = subData.length >= 2 ? subData[1].trim() : SEARCH_PACKAGENAME;
                        int serachVersionCode = AndroidUtil.getAppVersion(getContext(), packageName);
                        flag = ToolConfigManager.searchMinVersion < serachVersionCode;
                        if (flag) {
                            toolApp.setName(subData[0].trim());
                            toolApp.setIntent(intent);
                            toolApp.setVersion(min_unlock);
                            toolApp.setType(type);
                        }
                    } else if (subData[0].trim().equals(ToolConfigManager.TAG_ICON_LAUNCHERCARD)) {
                        // The card tool needs both the card package enabled for the current user
                        // and the launcher method reported present by Utils.
                        boolean isLauncherCardInstalled = Utils.isPackageEnabled(getContext(), LAUNCHERCARD_CLASSNAME, 0, android.os.Process.myUserHandle());
                        boolean isLauncherCardIntentExit = Utils.queryLauncherMethodExist(getContext());
                        if (isLauncherCardInstalled && isLauncherCardIntentExit) {
                            toolApp.setName(subData[0].trim());
                            toolApp.setIntent(intent);
                            toolApp.setVersion(min_unlock);
                            toolApp.setType(type);
                            flag = true;
                        }
                    } else {
                        // Any other single tool is kept only when its intent URI resolves to an
                        // activity on the device.
                        flag = Utils.isIntentAvailable(getContext(), Intent.parseUri(intent, 0));
                        if (flag) {
                            toolApp.setName(subData[0].trim());
                            toolApp.setIntent(intent);
                            toolApp.setVersion(min_unlock);
                            toolApp.setType(type);
                        }
                    }
                }
            }

            if (!flag) {
                NLog.d(TAG, "name:%s tool is unavalable", camera);
                return;
            }

            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String category = cursor.getString(cursor.getColumnIndex("category"));
            String image_url = cursor.getString(cursor.getColumnIndex("image_url"));
            int position = cursor.getInt(cursor.getColumnIndex("position"));
            int pos_right = cursor.getInt(cursor.getColumnIndex("pos_right"));
            String local_select = cursor.getString(cursor.getColumnIndex("image_local_select"));
            // Both flags are read from the raw, unsplit name column, so a flag written in any
            // candidate's segment applies to the whole row.
            boolean lockScreen = parseLauncherType(camera);
            boolean isOnline = parseOnlineType(camera);
            toolApp.setLauncherOnLockScreen(lockScreen);
            toolApp.setOnlineType(isOnline);
            toolApp.setId(id);
            toolApp.setCategory(category);
            toolApp.setImage_url(image_url);
            toolApp.setPosition(position);
            toolApp.setPos_right(pos_right);
            toolApp.setImage_local_unselect(local_unselect);
            toolApp.setImage_local_select(local_select);
            result.add(toolApp);
        } catch (Exception e) {
            NLog.d(TAG, "getToolApp Exception " + e);
        }
    }

    /**
     * Returns true only when the text is non-empty and contains LauncherTypeFlag.
     */
    private boolean parseLauncherType(String type) {
        boolean launcherType;
        if (TextUtils.isEmpty(type)) {
            launcherType = false;
        } else {
            if (type.contains(LauncherTypeFlag)) {
                launcherType = true;
            } else {
                launcherType = false;
            }
        }
        return launcherType;
    }

    /**
     * Returns true only when the text is non-empty and contains isOnlineUrl.
     */
    private boolean parseOnlineType(String type) {
        boolean onlineType;
        if (TextUtils.isEmpty(type)) {
            onlineType = false;
        } else {
            if (type.contains(isOnlineUrl)) {
                onlineType = true;
            } else {
                onlineType = false;
            }
        }
        return onlineType;
    }

    private boolean addToolconfigDataToDB(ArrayList<ToolConfig> data) {
        if (getContext() == null) {
            return false;
        }
        if (data == null || data.size() == 0) {
            return false;
        }
        try {
            ContentResolver resolver = getContext().getContentResolver();
            // Every existing row is deleted before the inserts, so the table only holds the latest
            // configs and any previously recorded local icon paths are lost until
            // downloadToolsImage runs again.
            resolver.delete(Values.TABLE_TOOL_CONFIG_URI, null,
                    null);
            for (int j = 0; j < data.size(); j++) {
                ToolConfig toolConfig = data.get(j);
                ContentValues values = new ContentValues();
                values.put("category", toolConfig.getCategory());
                values.put("image_url", toolConfig.getImage_url());
                values.put("position", toolConfig.getPosition());
                values.put("pos_right", toolConfig.getPos_right());
                ArrayList<ToolAppInfo> apps = toolConfig.getAppInfos();
                String name = "";
                String intent = "";
                String type = "";
                String min_unlock_version = "";
                // Joins each config's apps into parallel comma-separated columns; two apps a and b
                // give name "a,b" and versions such as "3,5". A config with no apps gets empty
                // strings, and getToolApp later drops that row for its empty name.
                for (int i = 0; i < apps.size(); i++) {
                    ToolAppInfo toolApp = apps.get(i);
                    if (i == 0) {
                        name = toolApp.getName();
                        intent = toolApp.getIntent();
                        min_unlock_version = String.valueOf(toolApp.getMin_unlock_version());
                        type = toolApp.getType();
                    } else {
                        name = name + "," + toolApp.getName();
                        intent = intent + "," + toolApp.getIntent();
                        min_unlock_version = min_unlock_version + "," + toolApp.getMin_unlock_version();
                        type = type + "," + toolApp.getType();
                    }
                }
                values.put("name", name);
                values.put("intent", intent);
                values.put("type", type);
                values.put("min_unlock_version", min_unlock_version);
                // image_local_unselect is not written here, so new rows stay hidden by getToolApp
                // until their icon path is filled in.
                resolver.insert(Values.TABLE_TOOL_CONFIG_URI, values);
            }
            // True only means every insert was attempted without an exception.
            return true;
        } catch (Exception e) {
            NLog.w(TAG, "addDefaultSubsDataToDB Exception " + e);
        }
        return false;
    }

    /**
     * Records a local icon path for each URL: an already saved file is written to the table at
     * once, otherwise the file is fetched first. Downloads run one after another on the calling
     * thread, so this belongs off the main thread and after addToolconfig has inserted the rows.
     */
    public void downloadToolsImage(ArrayList<String> listImage) {
        if (listImage == null || listImage.size() == 0) {
            return;
        }
        NLog.d(TAG, "downloadToolsImage listImage.size = " + listImage.size());
        for (int i = 0; i < listImage.size(); i++) {
            // The local file name comes from the encoded URL, so the same URL always maps to the
            // same file and a repeat call reuses it.
            String fileName = FileUtil.encode(listImage.get(i));
            String urlLocal = toolImagePath + fileName;
            File toolImageLocal = new File(urlLocal);
            if (toolImageLocal.exists()) {
                updataDB(listImage.get(i), urlLocal);
            } else {
                downloadFile(listImage.get(i));
            }
        }

    }

    /**
     * Writes the local path into every row whose image_url equals the given URL; an empty path
     * clears it, which hides those rows in getToolConfigOrderList.
     */
    private void updataDB(String urlImage, String urlLocal) {
        if (getContext() == null) {
            return;
        }
        try {
            String where = "image_url=?";
            String[] selectionArgs = new String[]{urlImage};
            ContentValues value = new ContentValues();
            value.put("image_local_unselect", urlLocal);
            getContext().getContentResolver().update(Values.TABLE_TOOL_CONFIG_URI, value, where, selectionArgs);
            NLog.d(TAG, "downloadFile updataDB success urlImage = %s, urlLocal = %s", urlImage, urlLocal);
        } catch (Exception e) {
            NLog.w(TAG, "downloadFile updataDB Exception " + e);
        }
    }

    /**
     * Fetches one icon into toolImagePath and then records the result in the table.
     */
    private void downloadFile(String urlImage) {
        if (TextUtils.isEmpty(urlImage)) {
            return;
        }
        InputStream is = null;
        RandomAccessFile accessFile = null;
        File file = null;
        String loalPath = "";
        try {
            Request mRequest = new Request.Builder().url(urlImage).build();
            // The manager returns the Response directly, so the request completes before the file
            // is written.
            Response response = OkHttpManager.getInstance().execute(mRequest);

            // This early return still runs the finally block, which stores an empty local path for
            // the URL.
            if (response == null || !response.isSuccessful()) {
                return;
            }
            NLog.d(TAG, "downloadFile begin url = " + urlImage);
            String fileName = FileUtil.encode(urlImage);
            loalPath = toolImagePath + fileName;

            is = response.body().byteStream();
            byte[] buf = new byte[1024];
            file = new File(loalPath);
            accessFile = new RandomAccessFile(loalPath, "rw");
            int ch = 0;
            while ((ch = is.read(buf)) != -1) {
                accessFile.write(buf, 0, ch);
            }
        } catch (Exception e) {
            // A partly written file is removed and the path cleared, so the table never points at
            // a truncated icon.
            if (file != null && file.exists()) {
                file.delete();
            }
            loalPath = "";
            NLog.w(TAG, "downloadFile Exception " + e);
        } finally {
            // Runs after success, failure or the early return, so the row's local path always
            // reflects the last attempt: the file path on success, empty otherwise.
            updataDB(urlImage, loalPath);
            try {
                if (is != null) {
                    is.close();
                }
                if (accessFile != null) {
                    accessFile.close();
                }
            } catch (Exception e) {
            }
        }
    }

    @Nullable
    private Context getContext() {
        return mContextRef != null ? mContextRef.get() : null;
    }
}
