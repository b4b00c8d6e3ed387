// Stand-in for UMP's UserMessagingPlatform. Consent is not required where this app runs: an update
// of the consent information finds NOT_REQUIRED, after which ads may be requested, no form is
// needed and no privacy options form applies. Answers come on the main thread, as UMP's do.
package com.google.android.ump;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * Answers every consent call from one process-wide state and posts each answer to the main thread.
 * An update ignores the activity and parameters, reaches no server and never reports failure; the
 * loaded form is a single "Agree" dialog that sets OBTAINED when tapped, and
 * loadAndShowConsentFormIfRequired dismisses at once without showing anything, whatever the
 * status.
 */
public final class UserMessagingPlatform {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final State STATE = new State();

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return STATE;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        MAIN.post(() -> listener.onConsentFormDismissed(null));
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        MAIN.post(() -> listener.onConsentFormDismissed(
                new FormError(FormError.INVALID_OPERATION, "Privacy options form is not required.")));
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener onSuccess, OnConsentFormLoadFailureListener onFailure) {
        MAIN.post(() -> {
            if (STATE.status == ConsentInformation.ConsentStatus.UNKNOWN) {
                onFailure.onConsentFormLoadFailure(new FormError(FormError.INVALID_OPERATION,
                        "Consent information must be updated before a form is loaded."));
            } else {
                onSuccess.onConsentFormLoadSuccess(STATE::showForm);
            }
        });
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    private static final class State implements ConsentInformation {
        int status = ConsentStatus.UNKNOWN;

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
            MAIN.post(() -> {
                if (status == ConsentStatus.UNKNOWN) {
                    status = ConsentStatus.NOT_REQUIRED;
                }
                onSuccess.onConsentInfoUpdateSuccess();
            });
        }

        @Override
        public boolean canRequestAds() {
            return status == ConsentStatus.NOT_REQUIRED || status == ConsentStatus.OBTAINED;
        }

        @Override
        public int getConsentStatus() {
            return status;
        }

        @Override
        public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
            return status == ConsentStatus.UNKNOWN
                    ? PrivacyOptionsRequirementStatus.UNKNOWN : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
        }

        /** A plain form: tapping it gives consent and closes it. */
        void showForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
            Dialog dialog = new Dialog(activity);
            TextView view = new TextView(activity);
            view.setText("Agree");
            view.setOnClickListener(v -> {
                status = ConsentStatus.OBTAINED;
                dialog.dismiss();
                listener.onConsentFormDismissed(null);
            });
            dialog.setContentView(view);
            dialog.setCancelable(false);
            dialog.show();
        }
    }
}
