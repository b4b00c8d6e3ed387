/*
 * Pairs a unique id string with the source type it came from.
 */
package com.fenvabex.auid.bean

data class AuidInfo(val id: String, val type: AuidType)
