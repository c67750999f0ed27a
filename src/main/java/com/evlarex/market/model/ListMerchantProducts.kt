/*
 * Describes one merchant product read from JSON with Gson, including its name, description, price,
 * quantity and url.
 */
package com.evlarex.market.model

import com.google.gson.annotations.SerializedName

/**
 * Unlike ListCart, numberofrows here is a String.
 */
data class ListMerchantProducts(
    @SerializedName("description") val description:String,
    @SerializedName("numberofrows") val numberofrows:String,
    @SerializedName("price") val price:String,
    @SerializedName("productName") val productName:String,
    @SerializedName("quantity") val quantity:String,
    @SerializedName("quantum") val quantum:String,
    @SerializedName("url") val url:String
)
