/*
 * Shows a full-screen dialog built in code: a title bar with a centred title and a close button,
 * above a WebView that loads the given URL with JavaScript and DOM storage on. Title and URL
 * travel in the fragment arguments, while the close listener is a plain field. When the dialog is
 * dismissed, the WebView is destroyed and the listener is called once and then cleared.
 */
package com.fenvabex.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvabex.R;
import com.fenvabex.utils.GameUtils;

/**
 * 全屏网页弹窗：标题栏（标题、关闭按钮）与网页。
 */
public class WebDialogFragment extends DialogFragment {
    private static final String TAG = "WebDialogFragment";
    private static final String KEY_TITLE = "title";
    private static final String KEY_URL = "url";

    /**
     * 网页关闭回调
     */
    public interface OnCloseListener {
        void onClose();
    }

    /**
     * Not saved in arguments, so after the system recreates the fragment there is no listener to
     * call.
     */
    private OnCloseListener onCloseListener;
    private WebView webView;

    public static void show(FragmentManager fm, String title, String url) {
        // Same as the four-argument show, with no close listener.
        show(fm, title, url, null);
    }

    /**
     * @param listener 关闭网页（关闭按钮或返回键）时回调，可为null
     */
    public static void show(FragmentManager fm, String title, String url, OnCloseListener listener) {
        // Title and URL go into arguments so they survive re-creation of the fragment;
        // onCreateView reads them back from there.
        WebDialogFragment fragment = new WebDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putString(KEY_URL, url);
        fragment.setArguments(args);
        fragment.onCloseListener = listener;
        fragment.show(fm, TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is built for the no-title, full-screen theme to
        // apply, which is why it is called in onCreate.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout titleBar = new LinearLayout(getActivity());
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        TextView titleView = new TextView(getActivity());
        titleView.setText(getArguments().getString(KEY_TITLE));
        titleView.setTextSize(18);
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        // Width 0 with weight 1 gives the title all the space the close button leaves, which keeps
        // the button at the right edge.
        titleBar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button closeButton = new Button(getActivity());
        closeButton.setText(R.string.game_api_close);
        closeButton.setOnClickListener(v -> dismissAllowingStateLoss());
        titleBar.addView(closeButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Links open inside the page instead of an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getArguments().getString(KEY_URL));
        // Height 0 with weight 1 lets the page fill whatever height the title bar leaves.
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog can return null, so the navigation bar is hidden only when a dialog exists.
        if (dialog != null) {
            GameUtils.hideWindowNavigationBar(dialog.getWindow());
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The WebView is destroyed and dropped on every dismiss. The null check covers a dismiss
        // before onCreateView ran and a second dismiss.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        // Clearing the listener after the call makes it fire at most once, even if onDismiss runs
        // again.
        if (onCloseListener != null) {
            onCloseListener.onClose();
            onCloseListener = null;
        }
    }
}
