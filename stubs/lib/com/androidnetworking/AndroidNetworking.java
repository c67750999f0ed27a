// Stand-in for Fast Android Networking (com.amitshekhar.android:android-networking), which no registry
// here serves: only the members the app calls. A real GET through Volley, the JSON parsed with Gson.
package com.androidnetworking;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {
    public static RequestQueue queue;

    public static void initialize(Context context) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
    }

    public static ANRequest.GetRequestBuilder get(String url) {
        return new ANRequest.GetRequestBuilder(url);
    }
}
