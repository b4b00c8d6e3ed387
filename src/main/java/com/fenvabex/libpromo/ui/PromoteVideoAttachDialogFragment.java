/*
 * Shows a dialog listing the associated apps of the data set through the setter. Each row tracks a
 * click and opens the app's link. The setters must run before the dialog is shown: the data is
 * read when the view is built and the focus delay when the dialog starts. On start the window is
 * first made unfocusable and takes focus only after the delay.
 */
package com.fenvabex.libpromo.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvabex.libpromo.R;
import com.fenvabex.libpromo.api.MoreGameNormalAppData;
import com.fenvabex.libpromo.api.PromoteVideoAttachData;
import com.fenvabex.libpromo.tracker.PromoteTracker;
import com.fenvabex.libpromo.utils.PromoteUtils;
import com.squareup.picasso.Picasso;

/**
 * The associated-games dialog shown after the video interstitial. Dismissing it tells the
 * listener whether "don't show again" was ticked and finishes the host activity.
 */
public class PromoteVideoAttachDialogFragment extends DialogFragment {

    public interface OnDismissListener {
        void onDismiss(boolean notPopAgain, DialogInterface dialog);
    }

    /**
     * Read only in onCreateView, so setting it after the view exists changes nothing on screen.
     */
    private PromoteVideoAttachData adData;
    private OnDismissListener dismissListener;
    private CheckBox notPopView;
    /**
     * Defaults to 0, so without a call to setFocusDelay the window asks for focus as soon as the
     * posted task runs.
     */
    private int focusDelay;

    public void setAdData(PromoteVideoAttachData adData) {
        this.adData = adData;
    }

    public void setDismissListener(OnDismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * The dialog takes no focus until its entrance animation of this many milliseconds is over.
     */
    public void setFocusDelay(int duration) {
        this.focusDelay = duration;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.promote_dialog_video_attach, container, false);
        notPopView = root.findViewById(R.id.cb_attach_not_pop);
        root.findViewById(R.id.tv_attach_close).setOnClickListener(v -> dismiss());
        ViewGroup list = root.findViewById(R.id.ll_attach_list);
        // With no data or no app list, the list stays empty but the show is still tracked below.
        if (adData != null && adData.getAppData() != null) {
            for (MoreGameNormalAppData app : adData.getAppData()) {
                View item = inflater.inflate(R.layout.promote_item_more_game, list, false);
                TextView name = item.findViewById(R.id.tv_item_name);
                name.setText(app.getAppName());
                ((TextView) item.findViewById(R.id.tv_item_desc)).setText(app.getDesc());
                // The new tag is always hidden in this dialog.
                item.findViewById(R.id.tv_item_new).setVisibility(View.GONE);
                if (!TextUtils.isEmpty(app.getIcon())) {
                    Picasso.get().load(app.getIcon()).into((ImageView) item.findViewById(R.id.im_item_icon));
                }
                View.OnClickListener open = v -> {
                    PromoteTracker.trackVideoAttachEntry().click(app.getAppId()).start();
                    PromoteUtils.openUrl(app.getLink(), app.getLinkType());
                };
                item.setOnClickListener(open);
                name.setOnClickListener(open);
                list.addView(item);
            }
        }
        // Tracked each time the view is created, not once per data set.
        PromoteTracker.trackVideoAttachEntry().show().start();
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // Focus is withheld first, then restored by the delayed task; with a delay of 500, focus
        // returns half a second after start.
        PromoteUtils.setWindowNotRequestFocus(window);
        PromoteUtils.hideWindowNavigationBar(window);
        // getView is non-null here because onCreateView always returns the inflated root.
        getView().postDelayed(() -> PromoteUtils.setWindowRequestFocus(window), focusDelay);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Every dismissal path, including the close button, reports here. If the view was never
        // built, notPopView is null and the listener hears false.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(notPopView != null && notPopView.isChecked(), dialog);
        }
        Activity activity = getActivity();
        // The host activity is finished after the listener has run.
        if (activity != null) {
            activity.finish();
        }
    }
}
