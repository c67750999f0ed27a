/*
 * Carries one billed product from JSON through Gson, pairing the store, item, price and quantity
 * with the client's delivery address and mobile number.
 */
package com.evlarex.market.model

import com.google.gson.annotations.SerializedName

/**
 * All fields are Strings, pin and price included, so numbers need parsing.
 */
data class DetailedBill(
    @SerializedName("store") val store: String,
    @SerializedName("slno") val slno: String,
    @SerializedName("product") val product: String,
    @SerializedName("price") val price: String,
    @SerializedName("city") val city:String,
    @SerializedName("landmark") val landmark:String,
    @SerializedName("locality") val locality:String,
    @SerializedName("street") val street:String,
    @SerializedName("doorno") val doorno:String,
    @SerializedName("quantity") val quantity:String,
    @SerializedName("clientmobile") val clientmobile:String,
    @SerializedName("state") val state:String,
    @SerializedName("pin") val pin:String
)
