/*
 * Gathers ad consent through Google's User Messaging Platform and reports the outcome through the
 * nested Callback. getConsentInformation must run first. It stores the activity, the callback and
 * the ConsentInformation in fields, refreshes the consent status, shows the consent form when the
 * platform requires one, and then calls onSuccess or onFailed depending on whether ads may be
 * requested. isShowPrivacyOptionsForm reads the stored ConsentInformation, so it answers false
 * until that call has been made.
 */
package com.fenvabex.ump;

import android.app.Activity;
import android.util.Log;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

public class UMPConsentUtil {
    private static final String TAG = "WJUtils#UMPConsentUtil";
    /**
     * Null until getConsentInformation runs; isShowPrivacyOptionsForm checks for that before
     * reading it.
     */
    private ConsentInformation consentInformation;
    private Activity mActivity;
    private ConsentForm consentForm;
    /**
     * The listeners read this field only when they fire. Calling getConsentInformation again
     * before an earlier request finishes therefore sends the earlier result to the newer callback.
     */
    private Callback mCallback;


    public void getConsentInformation(Activity activity, Callback callback) {
        mActivity = activity;
        mCallback = callback;
        // Every request made here is tagged as coming from a user under the age of consent.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(true)
                .build();
        consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        consentInformation.requestConsentInfoUpdate(activity, params, () -> {
            // Reached only after a successful status update; the platform shows the form only when
            // one is required.
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, loadAndShowError -> {
                // Consent has been gathered.
                if (loadAndShowError != null) {
                    // Consent gathering failed.
                    Log.w(TAG, String.format("%s: %s", loadAndShowError.getErrorCode(), loadAndShowError.getMessage()));
                }
                Log.d(TAG, "conRequestAds is:" + consentInformation.canRequestAds());
                // A form error is only logged and does not decide the result. The outcome rests
                // solely on canRequestAds, which can still be true, for example when consent was
                // already obtained.
                if (consentInformation.canRequestAds()) {
                    this.mCallback.onSuccess();
                } else {
                    this.mCallback.onFailed();
                }
            });
        }, formError -> {
            // When the status update itself fails, no form is shown and the caller gets onFailed.
            Log.d(TAG, "request Consent info update fail:" + formError.getMessage());
            this.mCallback.onFailed();
        });
    }

    /**
     * Errors are only logged and no callback fires. It shows on the activity passed in, not the
     * field, so this does not depend on getConsentInformation having run.
     */
    public void showPrivacyOptionsForm(Activity activity) {
        UserMessagingPlatform.showPrivacyOptionsForm(
                activity,
                formError -> {
                    if (formError != null) {
                        Log.d(TAG, "showPrivacyOptionsForm error; code = " + formError.getErrorCode() + ";message = " + formError.getMessage());
                    }
                }
        );
    }

    /**
     * True only when a status update has run and the platform reports privacy options as REQUIRED;
     * any other status, or no prior call, gives false.
     */
    public boolean isShowPrivacyOptionsForm(){
        if (consentInformation != null && consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
            Log.d(TAG, "isShowPrivacyOptionsForm()=true");
            return true;
        }
        return false;
    }

    private void loadForm() {
        UserMessagingPlatform.loadConsentForm(
                mActivity,
                consentForm -> {
                    this.consentForm = consentForm;
                    Log.d(TAG, "consentInformation.getConsentStatus():" + consentInformation.getConsentStatus());
                    if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                        consentForm.show(mActivity,formError -> {
                            Log.d(TAG, "consentInformation.getConsentStatus2():" + consentInformation.getConsentStatus());
                            if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
                                mCallback.onSuccess();
                            } else {
                                mCallback.onFailed();
                            }
                        });
                    } else {
                        mCallback.onSuccess();
                    }
                },
                formError -> {
                    Log.d(TAG, "load consent form fail:" + formError.getMessage());
                    this.mCallback.onFailed();
                });
    }

    /**
     * onSuccess means ads may be requested. onFailed covers both a failed status update and a
     * finished flow after which ads still may not be requested.
     */
    public interface Callback {

        void onSuccess();

        void onFailed();
    }
}
