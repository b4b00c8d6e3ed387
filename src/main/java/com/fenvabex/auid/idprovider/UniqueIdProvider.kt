package com.fenvabex.auid.idprovider

import android.content.Context

/**
 * A source of a unique id. A null answer means the source is off or has no id.
 */
abstract class UniqueIdProvider {
    abstract fun getUniqueId(context: Context): String?
}
