package com.dalrira.android.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * AlertDialog built by its own Builder. The theme is an AlertDialog theme constant (e.g. 5,
 * THEME_DEVICE_DEFAULT_LIGHT) or a style resource.
 */
public class QKAlertDialog extends AlertDialog {

    private ListView mListView;
    private int mTitleMaxLines;

    protected QKAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mTitleMaxLines > 0) {
            int titleId = getContext().getResources().getIdentifier("alertTitle", "id", "android");
            TextView title = titleId != 0 ? (TextView) findViewById(titleId) : null;
            if (title != null) {
                title.setMaxLines(mTitleMaxLines);
            }
        }
    }

    /**
     * The list of the single-choice items, or null when the dialog has none.
     */
    @Override
    public ListView getListView() {
        return mListView;
    }

    public static class Builder {
        private final Context mContext;
        private final int mTheme;
        private CharSequence mTitle;
        private int mTitleMaxLines;
        private CharSequence mMessage;
        private View mView;
        private int mViewLayoutResId;
        private CharSequence mPositiveText;
        private DialogInterface.OnClickListener mPositiveListener;
        private CharSequence mNegativeText;
        private DialogInterface.OnClickListener mNegativeListener;
        private CharSequence[] mItems;
        private int mCheckedItem = -1;
        private DialogInterface.OnClickListener mItemListener;
        private DialogInterface.OnCancelListener mOnCancelListener;
        private boolean mCancelable = true;

        public Builder(Context context) {
            this(context, 0);
        }

        public Builder(Context context, int theme) {
            mContext = context;
            mTheme = theme;
        }

        public Builder setTitle(int titleId) {
            mTitle = mContext.getText(titleId);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        /**
         * @param maxLines the title is cut to this many lines
         */
        public Builder setTitle(String title, int maxLines) {
            mTitle = title;
            mTitleMaxLines = maxLines;
            return this;
        }

        public Builder setMessage(int messageId) {
            mMessage = mContext.getText(messageId);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setView(View view) {
            mView = view;
            mViewLayoutResId = 0;
            return this;
        }

        public Builder setView(int layoutResId) {
            mView = null;
            mViewLayoutResId = layoutResId;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            mPositiveText = mContext.getText(textId);
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            mNegativeText = mContext.getText(textId);
            mNegativeListener = listener;
            return this;
        }

        /**
         * A tap on an item checks it and calls listener with its position; the dialog stays open.
         */
        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem,
                DialogInterface.OnClickListener listener) {
            mItems = items;
            mCheckedItem = checkedItem;
            mItemListener = listener;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
            mOnCancelListener = onCancelListener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public QKAlertDialog create() {
            final QKAlertDialog dialog = new QKAlertDialog(mContext, mTheme);
            Context context = dialog.getContext();
            if (mTitle != null) {
                dialog.setTitle(mTitle);
                dialog.mTitleMaxLines = mTitleMaxLines;
            }
            if (mMessage != null) {
                dialog.setMessage(mMessage);
            }
            if (mItems != null) {
                ListView listView = new ListView(context);
                listView.setAdapter(new ArrayAdapter<CharSequence>(context,
                        android.R.layout.select_dialog_singlechoice, android.R.id.text1, mItems));
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                if (mCheckedItem >= 0) {
                    listView.setItemChecked(mCheckedItem, true);
                    listView.setSelection(mCheckedItem);
                }
                final DialogInterface.OnClickListener itemListener = mItemListener;
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (itemListener != null) {
                            itemListener.onClick(dialog, position);
                        }
                    }
                });
                dialog.mListView = listView;
                dialog.setView(listView);
            } else if (mView != null) {
                dialog.setView(mView);
            } else if (mViewLayoutResId != 0) {
                dialog.setView(LayoutInflater.from(context).inflate(mViewLayoutResId, null));
            }
            if (mPositiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, mPositiveText, mPositiveListener);
            }
            if (mNegativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, mNegativeText, mNegativeListener);
            }
            dialog.setCancelable(mCancelable);
            dialog.setOnCancelListener(mOnCancelListener);
            return dialog;
        }

        public QKAlertDialog show() {
            QKAlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
