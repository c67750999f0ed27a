/*
 * Gson model of one product row: each property takes the JSON field of the same name. Every value,
 * prices and tax rates included, is held as a String, so any arithmetic needs the caller to parse
 * it first.
 */
package com.evlarex.market.model

import com.google.gson.annotations.SerializedName

data class dataProducts(
    @SerializedName("productName") val productName: String,
    @SerializedName("price") val price: String,
    @SerializedName("quantity") val quantity: String,
    @SerializedName("quantum") val quantum: String,
    @SerializedName("url") val url: String,
    @SerializedName("merchant") val merchant: String,
    @SerializedName("mType") val mType: String,
    @SerializedName("sellingPrice") val sellingPrice: String,
    @SerializedName("cgst") val cgst: String,
    @SerializedName("sgst") val sgst: String,
    @SerializedName("hsnCode") val hsnCode: String,
    @SerializedName("productCode") val productCode: String,
    @SerializedName("weightage") val weightage: String,
    @SerializedName("denomination") val denomination: String,
    @SerializedName("amount") val amount: String
)
