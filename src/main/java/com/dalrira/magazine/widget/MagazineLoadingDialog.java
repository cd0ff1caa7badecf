/*
 * Dialog fragment that shows a progress indicator from its own layout, with no title and a custom
 * dialog style.
 */
package com.dalrira.magazine.widget;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.dalrira.android.widget.QkProgressView;
import com.dalrira.magazine.R;

public class MagazineLoadingDialog extends DialogFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loading_dialog_layout, container, false);
        QkProgressView progressView = view.findViewById(R.id.loading_pb);
        // The type and stroke size are fixed constants, applied again each time the view is
        // created.
        progressView.setType(1);
        progressView.setStrokeSize(69904);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run in onCreate, before the dialog is built, for the style to take
        // effect.
        setStyle(STYLE_NO_TITLE, R.style.Custom_DialogStyle);
    }
}
