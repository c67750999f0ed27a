/*
 * Maps one JSON record onto a flat, immutable Kotlin object through Gson, binding each property to
 * the JSON key spelled the same way via @SerializedName. Most values stay strings, including the
 * merchant category flags, address parts and contact details; only paid, merchantOK and mPurchase
 * are read as Int. Nothing here checks or converts values.
 */
package com.evlarex.market.model

import com.google.gson.annotations.SerializedName

/**
 * Gson finds no no-arg constructor here, so it skips the Kotlin constructor and its null checks. A
 * key missing from the JSON leaves a non-null String as null and an Int as 0. Equality and copy()
 * cover every property.
 */
data class dataString(
    @SerializedName("freelancerType") val freelancerType: String,
    @SerializedName("fishMerchant") val fishMerchant: String,
    @SerializedName("groceryMerchant") val groceryMerchant: String,
    @SerializedName("meatMerchant") val meatMerchant: String,
    @SerializedName("vegetablesMerchant") val vegetablesMerchant: String,
    @SerializedName("fruitsMerchant") val fruitsMerchant: String,
    @SerializedName("getpOffer") val getpOffer: String,
    @SerializedName("mType") val mType: String,
    @SerializedName("payMode") val payMode: String,
    @SerializedName("paid") val paid: Int,
    @SerializedName("getpName") val getpName: String,
    @SerializedName("getpImage") val getpImage: String,
    @SerializedName("store") val store: String,
    @SerializedName("merchantOK") val merchantOK: Int,
    @SerializedName("merchant") val merchant: String,
    @SerializedName("door") val door: String,
    @SerializedName("doorno") val doorno: String,
    @SerializedName("street") val street: String,
    @SerializedName("locality") val locality: String,
    @SerializedName("landmark") val landmark: String,
    @SerializedName("city") val city: String,
    @SerializedName("state") val state: String,
    @SerializedName("pin") val pin: String,
    @SerializedName("upiID") val upiID: String,
    @SerializedName("mPurchase") val mPurchase: Int,
    @SerializedName("cod") val cod: String,
    @SerializedName("pending") val pending: String,
    @SerializedName("products") val products: String,
    @SerializedName("clients") val clients: String,
    @SerializedName("fullname") val fullname: String,
    @SerializedName("code") val code: String,
    @SerializedName("mobile") val mobile: String,
    @SerializedName("email") val email: String,
    @SerializedName("id") val id: String

)
