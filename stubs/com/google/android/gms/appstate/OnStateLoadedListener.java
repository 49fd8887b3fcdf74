/*
 * Stand-in for the Play services cloud-save callback of AppStateClient.loadState. The state is
 * kept on the device, so no conflict between copies can arise.
 */
package com.google.android.gms.appstate;

public interface OnStateLoadedListener {
    void onStateLoaded(int statusCode, int stateKey, byte[] localData);
}
