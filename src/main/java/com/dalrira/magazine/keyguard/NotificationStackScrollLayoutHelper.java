/*
 * Wraps an object whose members are reached only by name: padding, child-count, animation-state
 * and long-press members are looked up through reflection, and each wrapper returns null or does
 * nothing when a member is absent or the call throws. When the object is a ViewGroup, the helper
 * installs its own hierarchy listener. That listener resets each added child through the
 * NotificationController and then passes add and remove events on to listeners registered here.
 * setSystemUIContext registers an inner NotificationListenerService. The class loader of that
 * context is also what lets rows be matched to their StatusBarNotification by key, so row matching
 * yields nothing until it has been called.
 */
package com.dalrira.magazine.keyguard;

import android.content.ComponentName;
import android.content.Context;
import android.os.RemoteException;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.dalrira.magazine.keyguard.notification.NotificationAdvertManager;
import com.dalrira.magazine.keyguard.notification.NotificationController;
import com.dalrira.magazine.keyguard.notification.NotificationStyle;
import com.dalrira.magazine.utils.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Reflective handles are resolved once in the constructor and reused by every call, so the
 * per-call cost is only the invoke.
 */
public class NotificationStackScrollLayoutHelper extends ReflectObjectHelper {
    private static final String TAG = "NotificationStackScrollLayoutHelper";
    /**
     * The wrappers below treat a null handle as a missing member and return early instead of
     * throwing.
     */
    private Method mGetTopPaddingMethod;
    private Method mSetIntrinsicPaddingMethod;
    private Method mIsAddOrRemoveAnimationPending;
    private Field mNotificationTopPaddingField;
    private Method mGetNotGoneChildCountMethod;
    private Method mRemoveLongPressCallbackMethod;

    /**
     * Created lazily on the first add, so null here means no listener has ever been registered.
     */
    private List<ViewGroup.OnHierarchyChangeListener> mOnHierarchyChangeListeners;
    /**
     * Set only when the wrapped object is a ViewGroup; the two reset methods read its children
     * inside a catch-all, so they silently do nothing if it is null.
     */
    private ViewGroup mNotificationStackScroller = null;
    private NotificationController mNotificationController = null;
    private Context mSystemUIContext = null;

    public NotificationStackScrollLayoutHelper(Object object) {
        super(object);
        Class cls = object.getClass();
        mGetTopPaddingMethod = getMethod(cls, "getTopPadding");
        mSetIntrinsicPaddingMethod = getMethod(cls, "setIntrinsicPadding", int.class);
        mIsAddOrRemoveAnimationPending = getMethod(cls, "isAddOrRemoveAnimationPending");
        mNotificationTopPaddingField = getField(cls, "mNotificationTopPadding");
        mGetNotGoneChildCountMethod = getMethod(cls, "getNotGoneChildCount");
        mRemoveLongPressCallbackMethod = getMethod(cls, "removeLongPressCallback");
        if (object instanceof ViewGroup) {
            mNotificationStackScroller = (ViewGroup)object;
            // A ViewGroup holds a single hierarchy listener, so this replaces any listener already
            // set on the view; other code must register through addOnHierarchyChangeListener to
            // still get events.
            mNotificationStackScroller.setOnHierarchyChangeListener(mOnHierarchyChangeListener);
        }
    }

    /**
     * Null is returned both when the method was not found and when invoking it failed, so callers
     * cannot tell these cases apart.
     */
    public Integer getTopPadding() {
        if(mGetTopPaddingMethod == null) {
            return null;
        }
        Integer val = null;
        try {
            val = (Integer) mGetTopPaddingMethod.invoke(mObject);
        } catch(Exception e) {
            Log.e(TAG,"getTopPadding e:" + e);
        }
        return val;
    }

    public void setIntrinsicPadding(int val) {
        if(mSetIntrinsicPaddingMethod == null) {
            return ;
        }
        try {
            mSetIntrinsicPaddingMethod.invoke(mObject,val);
        } catch(Exception e) {
             Log.e(TAG,"setIntrinsicPadding e:" + e);
        }
    }

    /**
     * As with getTopPadding, a null result means unknown rather than false.
     */
    public Boolean isAddOrRemoveAnimationPending() {
        if(mIsAddOrRemoveAnimationPending == null) {
            return null;
        }
        Boolean val = null;
        try {
            val = (Boolean)mIsAddOrRemoveAnimationPending.invoke(mObject);
        } catch(Exception e) {
             Log.e(TAG,"isAddOrRemoveAnimationPending e:" + e);
        }
        return val;
    }

    /**
     * Writes the field directly, bypassing any setter logic the wrapped class may have.
     */
    public void setNotificationTopPadding(int val) {
        if(mNotificationTopPaddingField == null) {
            return ;
        }
        try {
            mNotificationTopPaddingField.set(mObject,val);
        } catch(Exception e) {
             Log.e(TAG,"setNotificationTopPadding e:" + e);
        }
    }
 
    public Integer getNotGoneChildCount() {
        if(mGetNotGoneChildCountMethod == null) {
            return null;
        }
        Integer val = null;
        try {
            val = (Integer)mGetNotGoneChildCountMethod.invoke(mObject);
        } catch(Exception e) {
             Log.e(TAG,"getNotGoneChildCount e:" + e);
        }
        return val;
    }

    public void addOnHierarchyChangeListener(ViewGroup.OnHierarchyChangeListener listener) {
        Log.v(TAG, "addOnHierarchyChangeListener for " + listener);
        if (mOnHierarchyChangeListeners == null) {
            mOnHierarchyChangeListeners = new ArrayList<ViewGroup.OnHierarchyChangeListener>();
        }
        // Duplicates are detected by reference identity: adding the same instance twice leaves one
        // entry, while two distinct but equal listeners are both kept.
        for (int i = 0; i < mOnHierarchyChangeListeners.size(); i++) {
            if (mOnHierarchyChangeListeners.get(i) == listener) {
                return;
            }
        }
        mOnHierarchyChangeListeners.add(listener);
    }

    public void removeOnHierarchyChangeListener(ViewGroup.OnHierarchyChangeListener listener) {
        Log.v(TAG, "removeOnHierarchyChangeListener for " + listener);
        if (mOnHierarchyChangeListeners != null) {
            // Unlike the add check, List.remove matches with equals and removes only the first
            // match.
            mOnHierarchyChangeListeners.remove(listener);
        }
    }

    public void clearOnHierarchyChangeListener() {
        if (mOnHierarchyChangeListeners != null) {
            mOnHierarchyChangeListeners.clear();
        }
    }

    ViewGroup.OnHierarchyChangeListener mOnHierarchyChangeListener = new ViewGroup.OnHierarchyChangeListener() {
        @Override
        public void onChildViewAdded(View parent, View child) {
            Log.d(TAG,"onChildViewAdded");
            // The controller resets the new child before registered listeners run, so listeners
            // see the child after the reset.
            if(mNotificationController != null) {
                mNotificationController.resetNotification(child,false);
            }
            if (mOnHierarchyChangeListeners != null) {
                final int COUNT = mOnHierarchyChangeListeners.size();
                for (int i = 0; i < COUNT; i++) {
                    ViewGroup.OnHierarchyChangeListener listener = mOnHierarchyChangeListeners.get(i);
                    // Null entries in the list are skipped rather than failing the dispatch.
                    if (listener != null) {
                        listener.onChildViewAdded(parent, child);
                    }
                }
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
            // Removal is only forwarded; nothing is reset on the controller here.
            Log.d(TAG,"onChildViewRemoved");
            if (mOnHierarchyChangeListeners != null) {
                final int COUNT = mOnHierarchyChangeListeners.size();
                for (int i = 0; i < COUNT; i++) {
                    ViewGroup.OnHierarchyChangeListener listener = mOnHierarchyChangeListeners.get(i);
                    if (listener != null) {
                        listener.onChildViewRemoved(parent, child);
                    }
                }
            }
        }
    };

    public void setSystemUIContext(Context context) {
        mSystemUIContext = context;
        try {
            // The listener's ComponentName is built from the SystemUI context's package and this
            // helper's canonical class name, and -1 is passed as the last argument. On
            // RemoteException the failure is only logged, and no notification callbacks will
            // arrive.
            mNotificationListener.registerAsSystemService(mSystemUIContext,
                    new ComponentName(mSystemUIContext.getPackageName(), getClass()
                            .getCanonicalName()), -1);
        } catch (RemoteException e) {
            Log.e(TAG, "Unable to register notification listener", e);
        }
    }

    private final NotificationListenerService mNotificationListener = new NotificationListenerService() {
        @Override
        public void onListenerConnected() {
            Log.d(TAG,"onListenerConnected");
            // On connection, every row already in the scroller is reset, covering notifications
            // that were shown before the listener was attached.
            resetNotifications();
        }

        @Override
        public void onNotificationPosted(StatusBarNotification sbn,
                                         NotificationListenerService.RankingMap ranking) {
            Log.d(TAG,"onNotificationPosted");
            if (sbn == null) {
                return;
            }
            String packageName = sbn.getPackageName();
			String key = sbn.getKey();
			// Only these four hard-coded package names are handled; posts from any other package
			// are ignored.
			if ("com.tencent.mm".equals(packageName)||"com.eg.android.AlipayGphone".equals(packageName)
			||"com.tencent.mobileqq".equals(packageName)||"com.tencent.qqlite".equals(packageName)) {
				NotificationAdvertManager manager =NotificationAdvertManager.getInstance();
				if (manager != null) {
					// The exposure entry is keyed by the notification key. The matching row is
					// then reset so it redraws for the new post.
					manager.removeExposure(key);
				}
                resetNotificationIfNeed(key);
			}
        }

        @Override
        public void onNotificationRemoved(StatusBarNotification sbn,
                                          NotificationListenerService.RankingMap ranking) {
            Log.d(TAG,"onNotificationRemoved");
            if (sbn == null) {
                return;
            }
            String tag = sbn.getTag();
            // Notifications with the NotificationStyle tag are keyed by their numeric id as a
            // decimal string; for example, id 7 removes the exposure "7". The else branch instead
            // keys by getKey() for the four listed packages.
            if (NotificationStyle.NOTIFICATION_TAG.equals(tag)) {
                NotificationAdvertManager manager = NotificationAdvertManager.getInstance();
                if (manager != null) {
                    manager.removeExposure(sbn.getId() + "");
                }
            } else {
                String packageName = sbn.getPackageName();
                String key = sbn.getKey();
                if ("com.tencent.mm".equals(packageName) || "com.eg.android.AlipayGphone".equals(packageName)
                        || "com.tencent.mobileqq".equals(packageName) || "com.tencent.qqlite".equals(packageName)) {
                    NotificationAdvertManager manager = NotificationAdvertManager.getInstance();
                    if (manager != null) {
                        manager.removeExposure(key);
                    }
                }
            }
        }
    };


    /**
     * Until a controller is set, added children are not reset, and both reset methods skip or fail
     * silently.
     */
    public void setNotificationController(NotificationController notificationController){
        mNotificationController = notificationController;
    }

    /**
     * Each direct child of the scroller is searched for the view with the "notification_row" id,
     * and that view is handed to the controller; any exception ends the loop quietly.
     */
    private void resetNotifications(){
        try {
            int childCount =  mNotificationStackScroller.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = mNotificationStackScroller.getChildAt(i);
                if (child != null) {
                    child = child.findViewById(ResIdentifier.getId("notification_row"));
                    if(mNotificationController != null) {
                        mNotificationController.resetNotification(child,false);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Linear scan over the scroller's children that stops at the first row whose notification key
     * equals key. A null or empty key returns at once, and when no row matches, nothing happens.
     */
    public void resetNotificationIfNeed(String key) {
        try {
            if(TextUtils.isEmpty(key)){
                return;
            }
            int childCount = mNotificationStackScroller.getChildCount();
            StatusBarNotification sbn;
            String sbnKey;
            for(int i = 0; i < childCount; i++ ){
                View child = mNotificationStackScroller.getChildAt(i);
                if(child != null){
                    child = child.findViewById(ResIdentifier.getId("notification_row"));
                    if(child != null){
                        // Rows are skipped when their notification cannot be resolved, for example
                        // before setSystemUIContext has supplied a class loader.
                        sbn = getStatusBarNotification(child);
                        if(sbn != null){
                            sbnKey = sbn.getKey();
                            if(key.equals(sbnKey)){
                                // The three-argument overload passes along the notification that
                                // was already resolved for the matched row.
                                mNotificationController.resetNotification(child,sbn,false);
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Resolves the SystemUI row class through the SystemUI context's class loader and invokes its
     * public getStatusBarNotification on the given view. Null is returned if the context is unset,
     * lookup or invocation throws, or the result is not a StatusBarNotification.
     */
    private StatusBarNotification getStatusBarNotification(View view) {
        StatusBarNotification sbn = null;
        try {
            if (mSystemUIContext != null) {
                Class<?> cls = mSystemUIContext.getClassLoader()
                        .loadClass("com.android.systemui.statusbar.ExpandableNotificationRow");
                if (cls != null) {
                    Method m = cls.getMethod("getStatusBarNotification");
                    if (m != null) {
                        Object obj = m.invoke(view);
                        if (obj instanceof StatusBarNotification) {
                            sbn = (StatusBarNotification) obj;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "getStatusBarNotification Exception : " + e);
        }
        return sbn;
    }

    /**
     * Follows the same null-handle and log-on-failure pattern as the other reflective wrappers.
     */
    public void removeLongPressCallback() {
        if(mRemoveLongPressCallbackMethod == null) {
            return ;
        }
        try {
            mRemoveLongPressCallbackMethod.invoke(mObject);
        } catch(Exception e) {
             Log.e(TAG,"removeLongPressCallback e:" + e);
        }
    }

}
