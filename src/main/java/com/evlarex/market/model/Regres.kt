/*
 * Wraps a whole JSON response: Gson fills each list from the matching key, and error carries the
 * response's error flag.
 */
package com.evlarex.market.model

import com.google.gson.annotations.SerializedName

/**
 * If the JSON lacks a key, Gson leaves that property null even though its Kotlin type is non-null.
 */
data class Regres(
    @SerializedName("storedetails") val storedetails: List<StoreDetails>,
    @SerializedName("history") val history: List<dataHistory>,
    @SerializedName("userdetails") val userdetails: List<dataString>,
    @SerializedName("cart") val cart: List<ListCart>,
    @SerializedName("store") val store: List<DetailedBill>,
    @SerializedName("pending") val pending: List<PendingOrder>,
    @SerializedName("listProducts") val listProducts: List<ListMerchantProducts>,
    @SerializedName("products") val products: List<dataProducts>,
    @SerializedName("error") val error: Boolean
)
