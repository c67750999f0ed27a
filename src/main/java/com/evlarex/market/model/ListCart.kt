/*
 * Maps one cart row from JSON with Gson: product, quantity and amount plus the store's payment
 * details.
 */
package com.evlarex.market.model

import com.google.gson.annotations.SerializedName

/**
 * Only numberofrows is an Int; Gson rejects non-numeric JSON there.
 */
data class ListCart(
    @SerializedName("amount") val amount:String,
    @SerializedName("mPurchase") val mPurchase:String,
    @SerializedName("store") val store:String,
    @SerializedName("upiId") val upiId:String,
    @SerializedName("mT") val mT:String,
    @SerializedName("dhana") val dhana:String,
    @SerializedName("numberofrows") val numberofrows:Int,
    @SerializedName("product") val product:String,
    @SerializedName("quantity") val quantity:String,
    @SerializedName("slno") val slno:String
)
