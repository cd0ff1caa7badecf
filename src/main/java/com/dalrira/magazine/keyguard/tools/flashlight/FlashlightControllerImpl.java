package com.dalrira.magazine.keyguard.tools.flashlight;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;

import com.dalrira.magazine.utils.NLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the torch of the first back camera with a flash through CameraManager and tracks its
 * state, also when another app changes it. gConstruct tells whether an instance exists.
 */
public class FlashlightControllerImpl {
    private static final String TAG = "FlashlightController";

    public static volatile boolean gConstruct = false;
    private static FlashlightControllerImpl sInstance;

    public interface FlashlightListener {
        void onFlashlightChanged(boolean enabled);
    }

    private final CameraManager mCameraManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<FlashlightListener> mListeners = new ArrayList<>();
    private String mCameraId;
    private boolean mFlashlightEnabled;

    private final CameraManager.TorchCallback mTorchCallback = new CameraManager.TorchCallback() {
        @Override
        public void onTorchModeUnavailable(String cameraId) {
            if (cameraId.equals(mCameraId)) {
                setTorchState(false);
            }
        }

        @Override
        public void onTorchModeChanged(String cameraId, boolean enabled) {
            if (cameraId.equals(mCameraId)) {
                setTorchState(enabled);
            }
        }
    };

    private FlashlightControllerImpl(Context context) {
        mCameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            mCameraId = findCameraId();
        } catch (Exception e) {
            NLog.e(TAG, "find camera", e);
        }
        if (mCameraId != null) {
            mCameraManager.registerTorchCallback(mTorchCallback, mHandler);
        }
        gConstruct = true;
    }

    public static synchronized FlashlightControllerImpl getInstance(Context context) {
        if (sInstance == null) {
            Context app = context.getApplicationContext();
            sInstance = new FlashlightControllerImpl(app != null ? app : context);
        }
        return sInstance;
    }

    public boolean hasFlashlight() {
        return mCameraId != null;
    }

    public synchronized boolean isEnabled() {
        return mFlashlightEnabled;
    }

    public void setFlashlight(boolean enabled) {
        if (mCameraId == null) {
            return;
        }
        try {
            mCameraManager.setTorchMode(mCameraId, enabled);
        } catch (CameraAccessException | IllegalArgumentException e) {
            NLog.e(TAG, "setFlashlight", e);
            setTorchState(false);
        }
    }

    public void addListener(FlashlightListener listener) {
        synchronized (mListeners) {
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    public void removeListener(FlashlightListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    /**
     * Stops tracking the torch and drops this instance; the next getInstance builds a new one.
     */
    public void destroy() {
        synchronized (FlashlightControllerImpl.class) {
            if (mCameraId != null) {
                mCameraManager.unregisterTorchCallback(mTorchCallback);
            }
            synchronized (mListeners) {
                mListeners.clear();
            }
            if (sInstance == this) {
                sInstance = null;
                gConstruct = false;
            }
        }
    }

    private void setTorchState(boolean enabled) {
        synchronized (this) {
            if (mFlashlightEnabled == enabled) {
                return;
            }
            mFlashlightEnabled = enabled;
        }
        List<FlashlightListener> listeners;
        synchronized (mListeners) {
            listeners = new ArrayList<>(mListeners);
        }
        for (FlashlightListener listener : listeners) {
            listener.onFlashlightChanged(enabled);
        }
    }

    private String findCameraId() throws CameraAccessException {
        for (String id : mCameraManager.getCameraIdList()) {
            CameraCharacteristics c = mCameraManager.getCameraCharacteristics(id);
            Boolean flashAvailable = c.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            Integer lensFacing = c.get(CameraCharacteristics.LENS_FACING);
            if (flashAvailable != null && flashAvailable
                    && lensFacing != null && lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
                return id;
            }
        }
        return null;
    }
}
