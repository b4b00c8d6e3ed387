/*
 * Holds only the privacy agreement callback type. The private constructor keeps the class from
 * being instantiated.
 */
package com.fenvabex.dialog;

/**
 * 隐私协议弹窗。当前版本不再展示协议弹窗，只保留其回调类型（由启动页实现）。
 */
public final class PrivacyDialogFragment {

    private PrivacyDialogFragment() {
    }

    /**
     * 隐私协议操作回调。
     */
    public interface IPrivacyAgreementCallback {
        /**
         * @param action 1，同意；其他值，拒绝
         */
        void onAction(int action);
    }
}
