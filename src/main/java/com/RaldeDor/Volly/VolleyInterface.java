package com.RaldeDor.Volly;

/** Receives a VolleyRequest's reply, on the main thread. */
public interface VolleyInterface {

    void onVolleyResponse(VolleyRequestResponse response);
}
