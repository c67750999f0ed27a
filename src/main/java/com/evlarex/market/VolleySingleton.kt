package com.evlarex.market

import android.app.Application
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

/**
 * Must be declared as the app's Application class, since instance is only set in onCreate.
 */
class VolleySingleton : Application() {
    private var queue: RequestQueue? = null
    //get the request queues
    val requestQueue: RequestQueue
        get() {
            // Queue is created lazily on first use and then reused for every request.
            if (queue == null)
                queue = Volley.newRequestQueue(applicationContext)
            return queue!!
        }

    /**
     * Do the initial setup
     */
    override fun onCreate() {
        super.onCreate()
        // Published once at process start so activities can reach the shared queue without a
        // Context.
        instance = this
    }

    /**
     * Add the request to requestQueue
     * @param request request to be added to his queue
     * @param T To make this method generic
     */
    fun <T> addToRequestQueue(request: Request<T>) {
        request.tag = TAG
        requestQueue.add(request)
    }

    companion object {
        //class name
        private val TAG = VolleySingleton::class.java.simpleName
        @get:Synchronized
        @get:JvmName("instance")
        var instance//Get the instance of singleton class
                : VolleySingleton? = null
            private set

        fun getInstance(): VolleySingleton? = instance
    }
}
