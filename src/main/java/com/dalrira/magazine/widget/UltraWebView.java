/*
 * Hosts a WebView that is inflated from a ViewStub one message-loop turn after construction, not
 * inside the constructor. Until then loadUrl only stores the address and getWebView returns null.
 * When the stub inflates, the setup listener receives the WebView first, and then the stored
 * address loads.
 */
package com.dalrira.magazine.widget;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrira.magazine.R;

public class UltraWebView extends FrameLayout {
    
    private String mUrl;
    private WebViewSetupListener mWebViewSetupListener;
    private WebView mWebView;
    private ViewStub mWebViewStub;
    private boolean mWebViewInflated;
    private Context mContext;

    public UltraWebView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UltraWebView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        final View root = LayoutInflater.from(context).inflate(R.layout.ultra_web_view, this);
        mWebViewStub = (ViewStub) root.findViewById(R.id.webview_stub);
        // Inflate the WebView stub later, from the handler's message queue
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mWebView = (WebView) mWebViewStub.inflate();
                mWebViewInflated = true;
                postWebViewInflated();
            }
        });
    }

    private void postWebViewInflated() {
        if (mWebViewInflated && mWebView != null) {
            // Setup runs before loading so the listener's settings apply to the first page. A
            // listener set after this point is never called.
            setupWebView();
            if (!TextUtils.isEmpty(mUrl)) {
                mWebView.loadUrl(mUrl);
            }
        }
    }

    private void setupWebView() {
        if (mWebViewSetupListener != null) {
            mWebViewSetupListener.OnWebViewSetup(mWebView);
        }
    }

    public WebView getWebView() {
        return mWebView;
    }

    public void loadUrl(String url) {
        mUrl = url;
        // After inflation the address loads at once. Before inflation only the last stored address
        // loads, and only if it is not empty.
        if (mWebViewInflated && mWebView != null) {
            mWebView.loadUrl(url);
        }
    }

    public void reload() {
        if (mWebView != null) {
            mWebView.reload();
        }
    }

    public boolean goBackIfPossible() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Before inflation this falls back to the last address passed to loadUrl.
     */
    public String getUrl() {
        if (mWebView != null) {
            return mWebView.getUrl();
        }
        return mUrl;
    }

    public interface WebViewSetupListener {
        void OnWebViewSetup(WebView webView);
    }

    public void setWebViewSetupListener(WebViewSetupListener listener) {
        mWebViewSetupListener = listener;
    }

}
