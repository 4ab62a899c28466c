package com.RaldeDor.Volly;

/** A reply's text with the request code its request was sent under. */
public class VolleyRequestResponse {

    public int requestCode;
    public String body;

    public VolleyRequestResponse(int requestCode, String body) {
        this.requestCode = requestCode;
        this.body = body;
    }
}
