// Stand-in for Firebase Performance's OkHttp wrapper (com.google.firebase:firebase-perf): the served
// versions pull in androidx.core, appcompat and OkHttp far above this build's. It measures nothing and
// hands the call on to OkHttp.
package com.google.firebase.perf.network;

import okhttp3.Call;
import okhttp3.Callback;

public final class FirebasePerfOkHttpClient {

    private FirebasePerfOkHttpClient() {}

    public static void enqueue(Call call, Callback callback) {
        call.enqueue(callback);
    }
}
