/*
 * Holds one history entry decoded by Gson; every field, numberofrows included, is kept as a
 * String, so it must be parsed before any arithmetic.
 */
package com.evlarex.market.model

import com.google.gson.annotations.SerializedName

data class dataHistory(
    @SerializedName("slno") val slno: String,
    @SerializedName("token") val token: String,
    @SerializedName("billno") val billno: String,
    @SerializedName("date") val date: String,
    @SerializedName("numberofrows") val numberofrows: String
)
