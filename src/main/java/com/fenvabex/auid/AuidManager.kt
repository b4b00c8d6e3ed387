/*
 * Singleton that resolves one device identifier by walking a fixed chain of sources on the main
 * looper and handing the first answer to registered callbacks. Callers chain setContext,
 * setOptions and setCallback, then call initUniqueId. The two setters must run first because the
 * handler and getIdProvider read lateinit fields that only they assign. Each handler step either
 * finishes through auidInitFinish, which stores the result in auidInfo and notifies callbacks, or
 * posts the next step's message. The result stays readable through getUniqueIdInfo after the chain
 * ends.
 */
package com.fenvabex.auid

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.fenvabex.auid.bean.AuidInfo
import com.fenvabex.auid.bean.AuidType
import com.fenvabex.auid.idprovider.AndroidIdProvider
import com.fenvabex.auid.idprovider.GoogleAdIdProvider
import com.fenvabex.auid.idprovider.GoogleAppSetIdProvider
import com.fenvabex.auid.idprovider.ImeiIdProvider
import com.fenvabex.auid.idprovider.OaidProvider
import com.fenvabex.auid.idprovider.PseudoIdProvider
import com.fenvabex.auid.idprovider.ThirdPlatformIdProvider
import com.fenvabex.auid.idprovider.UniqueIdProvider
import com.fenvabex.auid.utils.AuidLog

object AuidManager {
    private const val WHAT_ID_FAILED = 1000
    private const val WHAT_OAID = 1001
    private const val WHAT_GOOGLE_AD_ID = 1002
    private const val WHAT_GOOGLE_APP_SET_ID = 1003
    private const val WHAT_IMEI = 1004
    private const val WHAT_ANDROID_ID = 1005
    @Deprecated("Open Id 被弃用")
    private const val WHAT_OPEN_ID = 1006
    private const val WHAT_PSEUDO_ID = 1007

    private const val CODE_SUCCESS = 200

    /**
     * An empty id with UNKNOWN type means nothing has been resolved yet; isUniqueIdInitialized
     * tests only the type, never the string.
     */
    private var auidInfo = AuidInfo("", AuidType.UNKNOWN)

    private lateinit var context: Context

    private lateinit var oaidProvider: OaidProvider

    private lateinit var googleAdIdProvider: GoogleAdIdProvider

    private lateinit var googleAppSetIdProvider: GoogleAppSetIdProvider

    private lateinit var imeiIdProvider: ImeiIdProvider

    private lateinit var androidIdProvider: AndroidIdProvider

    private lateinit var pseudoIdProvider: PseudoIdProvider

    /**
     * The set is insertion-ordered, so callbacks are notified in registration order, and
     * registering the same instance twice still notifies it once.
     */
    private val callbackSet = LinkedHashSet<Callback>()

    // Tries each id source in turn; on failure the next source is queued.
    private val idHandler: Handler = object : Handler(Looper.getMainLooper()) {
        // Runs on the main looper. Provider replies queue the next source with sendMessage, so
        // each step runs on the main thread. The order is OAID, Google ad id, app set id, IMEI,
        // Android id, then the pseudo id, which needs no permission and always answers.
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                WHAT_OAID -> {
                    oaidProvider.getUniqueId(context, object: ThirdPlatformIdProvider.Callback {
                        override fun onIdFinish(code: Int, msg: String?) {
                            if (code == CODE_SUCCESS) {
                                // A success reply is expected to carry the id; a null msg together
                                // with CODE_SUCCESS throws NullPointerException here.
                                auidInitFinish(AuidInfo(msg!!, AuidType.OAID))
                            } else {
                                sendMessage(Message().also { it.what = WHAT_GOOGLE_AD_ID })
                            }
                        }
                    })
                }
                WHAT_GOOGLE_AD_ID -> googleAdIdProvider.getUniqueId(context, object: ThirdPlatformIdProvider.Callback {
                        override fun onIdFinish(code: Int, msg: String?) {
                            if (code == CODE_SUCCESS) {
                                auidInitFinish(AuidInfo(msg!!, AuidType.GOOGLE_AD_ID))
                            } else {
                                sendMessage(Message().also { it.what = WHAT_GOOGLE_APP_SET_ID })
                            }
                        }
                    })
                WHAT_GOOGLE_APP_SET_ID -> googleAppSetIdProvider.getUniqueId(context, object: ThirdPlatformIdProvider.Callback {
                        override fun onIdFinish(code: Int, msg: String?) {
                            if (code == CODE_SUCCESS) {
                                auidInitFinish(AuidInfo(msg!!, AuidType.GOOGLE_APP_SET_ID))
                            } else {
                                sendMessage(Message().also { it.what = WHAT_IMEI })
                            }
                        }
                    })
                WHAT_IMEI -> {
                    // auidInitFinish returns Unit, so let yields non-null on success, and the
                    // elvis branch posts the next step only when the provider returns null.
                    imeiIdProvider.getUniqueId(context)?.let {
                        auidInitFinish(AuidInfo(it, AuidType.IMEI))
                    } ?: sendMessage(Message().also { it.what = WHAT_ANDROID_ID })
                }
                WHAT_ANDROID_ID -> {
                    androidIdProvider.getUniqueId(context)?.let {
                        auidInitFinish(AuidInfo(it, AuidType.ANDROID_ID))
                    } ?: sendMessage(Message().also { it.what = WHAT_PSEUDO_ID })
                }
                WHAT_PSEUDO_ID -> auidInitFinish(AuidInfo(pseudoIdProvider.getUniqueId(context), AuidType.PSEUDO_ID))
                WHAT_ID_FAILED -> AuidLog.e("Init unique id failed.")
                else -> {}
            }
        }
    }

    /**
     * Overwrites any earlier result, then notifies every callback registered so far. A callback
     * added afterwards is not called back and must read getUniqueIdInfo instead.
     */
    private fun auidInitFinish(info: AuidInfo) {
        auidInfo = info
        for (callback in callbackSet) {
            callback.onIdFinish(info)
        }
    }

    /**
     * Keeps the application context so the singleton does not hold on to an Activity.
     */
    fun setContext(context: Context): AuidManager {
        AuidManager.context = context.applicationContext
        return this
    }

    /**
     * Creates fresh providers for every source on each call; only the pseudo id provider is built
     * without the options.
     */
    fun setOptions(opt: Options): AuidManager {
        oaidProvider = OaidProvider(opt)
        googleAdIdProvider = GoogleAdIdProvider(opt)
        googleAppSetIdProvider = GoogleAppSetIdProvider(opt)
        imeiIdProvider = ImeiIdProvider(opt)
        androidIdProvider = AndroidIdProvider(opt)
        pseudoIdProvider = PseudoIdProvider()
        return this
    }

    fun setCallback(callback: Callback): AuidManager {
        if (!callbackSet.contains(callback)) {
            callbackSet.add(callback)
        }
        return this
    }

    /**
     * Starts the chain at OAID, and a second call restarts it from the top, with the new result
     * replacing auidInfo. If setContext or setOptions was skipped, the failure surfaces later on
     * the main thread when the handler touches an uninitialized lateinit, not at this call.
     */
    fun initUniqueId() {
        idHandler.sendMessage(Message().also { it.what = WHAT_OAID })
    }

    fun isUniqueIdInitialized(): Boolean {
        return auidInfo.type != AuidType.UNKNOWN
    }

    fun getUniqueIdInfo(): AuidInfo {
        return auidInfo
    }

    /**
     * Behaves like setCallback but returns nothing, so it cannot be chained.
     */
    @Deprecated("弃用")
    fun addIdInitFinishCallback(callback: Callback) {
        if (!callbackSet.contains(callback)) {
            callbackSet.add(callback)
        }
    }

    /**
     * Drops all callbacks and any queued chain step but keeps auidInfo, so getUniqueIdInfo still
     * returns the last result.
     */
    fun release() {
        callbackSet.clear()
        idHandler.removeCallbacksAndMessages(null)
    }

    /**
     * T is not checked, so asking for ImeiIdProvider with AuidType.OAID compiles but fails with
     * ClassCastException where the result is used. UNKNOWN has no provider and throws. setOptions
     * must have run first.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : UniqueIdProvider> getIdProvider(type: AuidType): T {
        return when (type) {
            AuidType.IMEI -> imeiIdProvider
            AuidType.ANDROID_ID -> androidIdProvider
            AuidType.OAID -> oaidProvider
            AuidType.GOOGLE_AD_ID -> googleAdIdProvider
            AuidType.GOOGLE_APP_SET_ID -> googleAppSetIdProvider
            AuidType.PSEUDO_ID -> pseudoIdProvider
            AuidType.UNKNOWN -> throw IllegalArgumentException("非法参数类型 ${type.name}")
        } as T
    }

    interface Callback {
        fun onIdFinish(idInfo: AuidInfo)
    }
}
