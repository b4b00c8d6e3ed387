/*
 * Bridges native game messages to a BillingManager built from the current activity.
 * onActivityCreate must run first: it stores the activity, turns off the main module's custom exit
 * window, then creates the manager and attaches an IapJniCallback to it. Native messages 11 and
 * 128 start a purchase and a subscription check, and message 149 returns the owned entitlements.
 * onActivityDestroy destroys the manager. Until the manager exists, those calls do nothing or
 * return an empty string.
 */
package com.fenvabex.googlemax

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration

import com.fenvabex.googleiap.billing.BillingManager
import com.fenvabex.modules.IModule
import com.fenvabex.modules.MainModule
import com.fenvabex.modules.ModuleProvider
import com.fenvabex.utils.LogUtils

class GoogleMaxModule : IModule {
    private var mBillingManager: BillingManager? = null
    /**
     * Set only in onActivityCreate; reading it earlier throws because it is lateinit.
     */
    private lateinit var mActivity: Activity
    private val _ACTION_RETSTR_GP_OWNED_ENTITLEMENT = 149

    init {
        LogUtils.D("Welcome To GoogleMaxModule")
    }

    override fun onActivityCreate() {
        mActivity = ModuleProvider.get().activity
        ModuleProvider.get().getGameModule(MainModule::class.java).setUseCustomExitWindow(false)
        initBillingManager()
        // Runs after initBillingManager because the callback is attached only when the manager
        // already exists.
        initIapManager()
    }

    override fun onApplicationCreate() {}

    override fun onActivityDestroy() {
        if (null != mBillingManager) {
            mBillingManager!!.destroy()
        }
    }

    override fun onRestart() {}

    override fun onActivityPause() {}

    override fun onActivityResume() {}

    override fun onNewIntent(intent: Intent?) {}

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int, data: Intent?
    ) {
    }

    override fun onTerminate() {}

    override fun onReceiveCppMessage(action: Int, params: String) {
        when (action) {
            // purchase request
            11 -> if (null != mBillingManager) {
                mBillingManager!!.purchaseItem(params)
            }

            // subscription status query
            128 -> if (null != mBillingManager) {
                mBillingManager!!.checkSubscriptionStatus()
            }
        }
    }

    override fun onReceiveCppMessageAndReturn(
        action: Int,
        params: String?
    ): String? {
        if (action == _ACTION_RETSTR_GP_OWNED_ENTITLEMENT) {
            if (null != mBillingManager) {
                return mBillingManager!!.getOwnedEntitlements()
            } else {
                return ""
            }
        }
        // Any action other than 149 returns null, while 149 without a manager returns an empty
        // string, so callers can tell the two cases apart.
        return null
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>?,
        grantResults: IntArray?
    ) {
    }

    private fun initBillingManager() {
        if (null == mBillingManager) {
            mBillingManager = BillingManager(mActivity)
        }
    }

    private fun initIapManager() {
        mBillingManager?.setIabJniCallback(IapJniCallback())
    }

    /**
     * Exposes the manager untyped; it is null until onActivityCreate has run.
     */
    val iabHelper: Any?
        get() {
            return mBillingManager
        }
}
