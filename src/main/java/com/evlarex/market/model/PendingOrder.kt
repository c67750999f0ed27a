/*
 * Holds one pending order as Gson decodes it from a JSON object, with each property bound to the
 * key named in its SerializedName annotation.
 */
package com.evlarex.market.model

import com.google.gson.annotations.SerializedName

data class PendingOrder(
    @SerializedName("billno") val billno: String,
    @SerializedName("paymentType") val paymentType: String,
    @SerializedName("fullname") val fullname: String,
    @SerializedName("location") val location: String,
    @SerializedName("mobile") val mobile: String,
    @SerializedName("slno") val slno: String,
    @SerializedName("delivered") val delivered: Int
)
