/*
 * Launches ApproveMerchant from a fish merchant row. It sends the mobile text as "merchant", the
 * store text, a fixed mType of "Fish", and one address string built from six address views. All
 * texts are read when the row is clicked, so they belong to the row that is bound at that moment.
 */
package com.evlarex.market

import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class MyMerchantFishHolder(val view: View) : RecyclerView.ViewHolder(view) {
    init {
        view.setOnClickListener {
            val intent = Intent(view.context, ApproveMerchant::class.java)
            val mobile = itemView.findViewById<TextView>(R.id.mobile)
            val number = mobile.text.toString()
            intent.putExtra("merchant", number)


            // The store text goes under "store".
            val store = itemView.findViewById<TextView>(R.id.store)
            val storeName = store.text.toString()
            intent.putExtra("store", storeName)
            // mType is a constant here and is not read from the row.
            intent.putExtra("mType", "Fish")

            val door = itemView.findViewById<TextView>(R.id.door)
            val doorT = door.text.toString()

            val street = itemView.findViewById<TextView>(R.id.street)
            val streetT = street.text.toString()

            val locality = itemView.findViewById<TextView>(R.id.locality)
            val localityT = locality.text.toString()

            val landmark = itemView.findViewById<TextView>(R.id.landmark)
            val landmarkT = landmark.text.toString()

            val city = itemView.findViewById<TextView>(R.id.city)
            val cityT = city.text.toString()

            val pin = itemView.findViewById<TextView>(R.id.pin)
            val pinT = pin.text.toString()

            // Empty parts still keep their separator, so an empty street and landmark give a
            // result like "A, , C, , E, F".
            val address = "$doorT, $streetT, $localityT, $landmarkT, $cityT, $pinT"

            intent.putExtra("address", address)
            view.context.startActivity(intent)
        }
    }
}
