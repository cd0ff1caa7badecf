package com.dalrira.magazine.keyguard.tools.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.util.ArrayList;
import java.util.List;

/** The tool menu's torch goes through the back camera's torch mode and follows its changes. */
@RunWith(RobolectricTestRunner.class)
public class FlashlightControllerImplTest {

    @After
    public void tearDown() {
        if (FlashlightControllerImpl.gConstruct) {
            FlashlightControllerImpl.getInstance(RuntimeEnvironment.getApplication()).destroy();
        }
    }

    private static CameraCharacteristics camera(int facing, boolean flash) {
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(c);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash);
        return c;
    }

    @Test
    public void torchOfTheBackCameraIsSwitchedAndReported() {
        Context context = RuntimeEnvironment.getApplication();
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameraManager).addCamera("0", camera(CameraCharacteristics.LENS_FACING_FRONT, true));
        shadowOf(cameraManager).addCamera("1", camera(CameraCharacteristics.LENS_FACING_BACK, true));

        FlashlightControllerImpl controller = FlashlightControllerImpl.getInstance(context);
        final List<Boolean> changes = new ArrayList<>();
        controller.addListener(new FlashlightControllerImpl.FlashlightListener() {
            @Override
            public void onFlashlightChanged(boolean enabled) {
                changes.add(enabled);
            }
        });

        controller.setFlashlight(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(cameraManager).getTorchMode("1"));
        assertTrue(controller.isEnabled());

        controller.setFlashlight(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(cameraManager).getTorchMode("1"));
        assertFalse(controller.isEnabled());
        assertEquals(2, changes.size());
    }
}
