package com.dalrira.magazine.keyguard.tools.flashlight;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dalrira.magazine.been.ToolMenuAppBean;
import com.dalrira.magazine.keyguard.tools.ToolItem;

/**
 * Toggles the torch; the button is selected while the torch is on. It follows the torch from
 * creation until handleSetListening(false).
 */
public class FlashlightItem extends ToolItem implements FlashlightControllerImpl.FlashlightListener {
    private boolean mListening;

    public FlashlightItem(@NonNull Context context, @NonNull ToolMenuAppBean data) {
        super(context, data);
        handleSetListening(true);
    }

    @Override
    protected void onClick() {
        super.onClick();
        FlashlightControllerImpl controller = FlashlightControllerImpl.getInstance(getContext());
        controller.setFlashlight(!controller.isEnabled());
    }

    public void handleSetListening(boolean listening) {
        if (mListening == listening) {
            return;
        }
        mListening = listening;
        FlashlightControllerImpl controller = FlashlightControllerImpl.getInstance(getContext());
        if (listening) {
            controller.addListener(this);
            onFlashlightChanged(controller.isEnabled());
        } else {
            controller.removeListener(this);
        }
    }

    @Override
    public void onFlashlightChanged(boolean enabled) {
        getView().setSelected(enabled);
    }
}
