/*
 * Its Builder stores a title, a message and two optional buttons, and applies them all at once in
 * create. show then displays the dialog and hides the navigation bar on its window. Builder
 * setters return the Builder so calls can be chained.
 */
package com.fenvabex.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import com.fenvabex.R;
import com.fenvabex.utils.GameUtils;

/**
 * 游戏通用提示框：不可通过返回键取消，显示时隐藏导航栏。
 */
public class XDialog extends AlertDialog {

    /**
     * Protected, so dialogs come from the Builder or from a subclass.
     */
    protected XDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private CharSequence positiveText;
        private OnClickListener positiveListener;
        private CharSequence negativeText;
        private OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * @param text 按钮文字，为空时显示默认的“确定”
         * @param listener 点击回调，可为null（只关闭对话框）
         */
        public Builder setPositiveButton(CharSequence text, OnClickListener listener) {
            // An empty text still shows the button, labelled with the default text.
            this.positiveText = TextUtils.isEmpty(text) ? context.getString(R.string.game_api_ok) : text;
            this.positiveListener = listener;
            return this;
        }

        /**
         * Resolves the id and goes through the text overload, so an id naming an empty string also
         * gets the default label.
         */
        public Builder setPositiveButton(int textId, OnClickListener listener) {
            return setPositiveButton(context.getString(textId), listener);
        }

        /**
         * Unlike the positive button, the text is used as it is, with no default for empty text.
         */
        public Builder setNegativeButton(int textId, OnClickListener listener) {
            this.negativeText = context.getString(textId);
            this.negativeListener = listener;
            return this;
        }

        public XDialog create() {
            XDialog dialog = new XDialog(context);
            dialog.setTitle(title);
            dialog.setMessage(message);
            // A button is added only when its setter ran. A null listener still adds a button, and
            // pressing it just closes the dialog.
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            dialog.setCancelable(false);
            return dialog;
        }

        public XDialog show() {
            XDialog dialog = create();
            dialog.show();
            // Runs after show so that the navigation bar is hidden on the window as displayed.
            GameUtils.hideWindowNavigationBar(dialog.getWindow());
            return dialog;
        }
    }
}
