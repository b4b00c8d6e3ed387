/*
 * Resolves an open ID for the app. An ID already stored by OpenIdService is returned at once.
 * Otherwise each service that answers the fenvabex.android.OPEN_ID intent is bound in turn and
 * asked for its ID; the first non-empty answer is stored locally and passed to the callback. If
 * nothing matches, or the last candidate fails, OpenIdService generates and stores an ID instead.
 * init must run first, because it sets the lateinit callback, context and candidate list that the
 * connection and bindService share.
 */
package com.fenvabex.auid.openid

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.ResolveInfo
import android.os.IBinder
import android.os.Parcel

import com.fenvabex.auid.utils.AuidLog

object OpenIdManager {

    interface OpenIdCallback {
        fun onInitFinish(openId: String?)
    }

    private lateinit var callback: OpenIdCallback
    private lateinit var context: Context

    private lateinit var  matchIntents: MutableList<ResolveInfo>

    fun init(context: Context, callback: OpenIdCallback) {
        this.callback = callback
        this.context = context.applicationContext
        val localId = OpenIdService.getOpenId(context)
        if (!localId.isNullOrEmpty()) {
            AuidLog.d("Current component stored id is $localId")
            callback.onInitFinish(localId)
            return
        }
        AuidLog.d("Current component stored id is null, start get id from other service.")
        val queryIntentServices = context.packageManager.queryIntentServices(
            Intent("fenvabex.android.OPEN_ID"),
            0
        )
        // matchIntents works as a queue: bindService removes from the front, so each attempt
        // shrinks it.
        matchIntents = queryIntentServices
        if (matchIntents.isNotEmpty()) {
            bindService()
        } else {
            AuidLog.d("No match open id component, generate open id by self.")
            callback.onInitFinish(OpenIdService.storeId(context))
        }
    }

    private val conn = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            AuidLog.d("Component $name connected.")
            val data = Parcel.obtain()
            val request = Parcel.obtain()
            // Sends transaction 100 with an empty request and reads the reply's first string as
            // the ID. A null binder leaves data empty, so read is null and the next candidate is
            // tried.
            service?.transact(100, request, data, 0)
            val read = data.readString()
            request.recycle()
            data.recycle()
            if (read.isNullOrEmpty()) {
                if (matchIntents.isNotEmpty()) {
                    AuidLog.d("Get open id from service failed, continue.")
                    // Each candidate is unbound before the next bind, because the same conn object
                    // is reused for every service.
                    context.unbindService(this)
                    bindService()
                } else {
                    AuidLog.d("Get open id from service failed, no next component, generate open id by self.")
                    context.unbindService(this)
                    callback.onInitFinish(OpenIdService.storeId(context))
                }
                return
            }
            AuidLog.d("Get open id from service success.$name --> $read")
            context.unbindService(this)
            OpenIdService.storeId(context, read)
            callback.onInitFinish(read)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            AuidLog.d("Component $name disconnected.")
        }
    }

    private fun bindService() {
        val info = matchIntents.removeAt(0)
        AuidLog.d("---->${info.serviceInfo.packageName}")
        val intent = Intent()
        val componentName = ComponentName(info.serviceInfo.packageName, info.serviceInfo.name)
        intent.component = componentName
        // A false return means the bind failed. The method then recurses to the next candidate, or
        // falls back to a self-generated ID once the queue is empty.
        if (!context.bindService(intent, conn, Context.BIND_AUTO_CREATE)) {
            if (matchIntents.isNotEmpty()) bindService() else callback.onInitFinish(OpenIdService.storeId(context))
        }
    }
}
