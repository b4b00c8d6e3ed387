/*
 * Builds one dialog per call that lists the permissions by their display names and passes the
 * user's choice back to the request executor: OK goes on to the system prompt, Cancel ends the
 * request.
 */
package com.fenvabex.utils.permission;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import com.fenvabex.R;

import java.util.List;

/**
 * The plain rationale: a dialog naming the permissions, going on with the request or cancelling it.
 */
public class RuntimeDefaultRationale implements Rationale<List<String>> {

    @Override
    public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
        // The names come from Permission.transformText and are joined with the separator string
        // resource before going into the message template.
        String names = TextUtils.join(context.getString(R.string.dialog_rationale_msg2_sep), Permission.transformText(context, permissions));
        // Not cancelable, so back or a touch outside leaves it open until a button calls execute
        // or cancel.
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(R.string.dialog_rationale_title)
                .setMessage(context.getString(R.string.dialog_rationale_msg2, names))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> executor.execute())
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> executor.cancel())
                .show();
    }
}
