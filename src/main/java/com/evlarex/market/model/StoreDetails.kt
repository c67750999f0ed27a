/*
 * Carries a store's name, merchant and UPI ID, as Gson decodes them from each storedetails entry.
 */
package com.evlarex.market.model

import com.google.gson.annotations.SerializedName

data class StoreDetails(
    @SerializedName("store") val store: String,
    @SerializedName("merchant") val merchant: String,
    @SerializedName("upiID") val upiID: String
)
