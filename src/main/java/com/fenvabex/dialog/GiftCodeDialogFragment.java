/*
 * Shows a dialog with a text field for a gift code and posts the trimmed code, with app id and
 * channel, as a JSON body. The answer's act field decides success. The listener hears 1 when a
 * request starts, 2 on success, and 3 after each answer or network failure. Success dismisses the
 * dialog; a refused code or a failure leaves it open for another try.
 */
package com.fenvabex.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import com.fenvabex.R;
import com.fenvabex.network.callback.StringCallback;
import com.fenvabex.network.http.HttpRequest;
import com.fenvabex.network.http.HttpUtils;
import com.fenvabex.utils.AppInfoUtils;
import com.fenvabex.utils.GameUtils;
import com.fenvabex.utils.LogUtils;
import com.fenvabex.utils.MetaDataUtils;
import com.fenvabex.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼物码兑换弹窗：输入礼物码，到服务器兑换。
 */
public class GiftCodeDialogFragment extends DialogFragment {
    private static final String TAG = "GiftCodeDialogFragment";
    private static final String REDEEM_URL = "https://redeem.vendor.example/gift_code/redeem";

    /** 开始验证 */
    public static final int RESULT_VERIFYING = 1;
    /** 兑换成功 */
    public static final int RESULT_REDEEMED = 2;
    /** 验证结束（成功或失败之后） */
    public static final int RESULT_FINISHED = 3;

    /**
     * 兑换进度回调：1.开始验证 2.兑换成功 3.验证结束
     */
    public interface OnCheckGiftCodeListener {
        void onResult(int checkGiftCodeResult);
    }

    /**
     * Set only by show and not kept in arguments. A fragment the system recreates has no listener,
     * and report stays silent.
     */
    private OnCheckGiftCodeListener listener;
    private EditText codeView;

    /**
     * Use this instead of the constructor so the listener is attached before the fragment shows.
     */
    public static void show(FragmentManager fm, OnCheckGiftCodeListener listener) {
        GiftCodeDialogFragment fragment = new GiftCodeDialogFragment();
        fragment.listener = listener;
        fragment.show(fm, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        codeView = new EditText(getActivity());
        // The field is single-line and the keyboard starts in capitals, but the code is sent as
        // typed: trimmed, not upper-cased.
        codeView.setSingleLine();
        codeView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        codeView.setHint(R.string.game_api_gift_code_hint);
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.game_api_gift_code_title)
                .setView(codeView)
                .setPositiveButton(R.string.game_api_gift_code_redeem, null)
                .setNegativeButton(R.string.game_api_cancel, null)
                .create();
        // The redeem button is wired after show so that it does not close the dialog by itself.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> redeem()));
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        GameUtils.hideWindowNavigationBar(getDialog().getWindow());
    }

    private void redeem() {
        // Spaces at both ends are dropped, so a code made only of spaces counts as empty.
        String code = codeView.getText().toString().trim();
        // An empty code is not sent.
        if (TextUtils.isEmpty(code)) {
            ToastUtils.show(R.string.game_api_gift_code_empty);
            return;
        }
        // Reported before the request is sent. Nothing here blocks a second press while waiting,
        // so each press sends its own request and reports 1.
        report(RESULT_VERIFYING);
        JSONObject body = new JSONObject();
        try {
            body.put("appId", AppInfoUtils.getPackageName());
            body.put("channel", MetaDataUtils.getStringValue("FENVABEX_CHANNEL"));
            body.put("code", code);
        } catch (JSONException e) {
            // 不会发生：键值均为字符串
        }
        HttpRequest request = new HttpRequest.ClientBuilder().addBodyParams(body.toString()).build();
        HttpUtils.getInstance().post(TAG, REDEEM_URL, request, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                boolean redeemed = false;
                try {
                    // Success needs act to be exactly 1. An unreadable answer or a missing act
                    // leaves redeemed false and shows the invalid-code toast.
                    redeemed = new JSONObject(response).getInt("act") == 1;
                } catch (JSONException e) {
                    LogUtils.W("Gift code answer unreadable: " + response);
                }
                if (redeemed) {
                    ToastUtils.show(R.string.game_api_gift_code_success);
                    report(RESULT_REDEEMED);
                    // The answer can arrive after the fragment has left its activity, and isAdded
                    // keeps a detached fragment from being dismissed.
                    if (isAdded()) {
                        dismissAllowingStateLoss();
                    }
                } else {
                    // The dialog stays open so another code can be tried.
                    ToastUtils.show(R.string.game_api_gift_code_invalid);
                }
                // Reported after 2 on success, so a listener sees 1, 2, 3 for a redeemed code and
                // 1, 3 otherwise.
                report(RESULT_FINISHED);
            }

            @Override
            public void onFailure(Throwable throwable) {
                LogUtils.W("Gift code redeem failed: " + throwable);
                ToastUtils.show(R.string.game_api_gift_code_network_error);
                report(RESULT_FINISHED);
            }
        });
    }

    /**
     * All progress goes through here so that a missing listener is skipped.
     */
    private void report(int result) {
        if (listener != null) {
            listener.onResult(result);
        }
    }
}
