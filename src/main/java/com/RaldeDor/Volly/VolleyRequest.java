/*
 * Building a VolleyRequest sends it at once. The constructor stores the form fields, may open a
 * progress dialog, and adds the request to a shared queue. Volley then calls getParams for the
 * form body and, on the main thread, either deliverResponse or deliverError. Both of those dismiss
 * the dialog first. Only a success reaches the callback, wrapped with the request code so one
 * listener can tell its requests apart.
 */
package com.RaldeDor.Volly;

import android.app.ProgressDialog;
import android.content.Context;

import com.RaldeDor.Util.ToastC;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

/**
 * A form request that sends itself to the app's request queue when it is built. The reply reaches
 * the callback on the main thread under the request code; a failure shows a toast.
 */
public class VolleyRequest extends StringRequest {

    /**
     * One queue serves every request. It is rebuilt only when the application context differs from
     * the one that made it.
     */
    public static RequestQueue queue;
    public static Context queueOwner;

    public Context context;
    public Map<String, String> params;
    public int requestCode;
    public VolleyInterface callback;
    public ProgressDialog progressDialog;

    public VolleyRequest(Context context, int method, String url, Map<String, String> params, int requestCode,
                         boolean showProgress, VolleyInterface callback) {
        // No listeners are given, because deliverResponse and deliverError are overridden and
        // never pass the reply on to them.
        super(method, url, null, null);
        this.context = context;
        this.params = params;
        this.requestCode = requestCode;
        this.callback = callback;
        // The cache is off, so each request goes to the server.
        setShouldCache(false);
        if (showProgress) {
            // ProgressDialog needs an activity context, so a request with showProgress must be
            // built from one.
            progressDialog = ProgressDialog.show(context, null, "Loading...");
        }
        Context app = context.getApplicationContext();
        if (queueOwner != app) {
            queue = Volley.newRequestQueue(app);
            queueOwner = app;
        }
        // The request is queued from inside the constructor, so creating one is sending it.
        queue.add(this);
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected void deliverResponse(String response) {
        dismissProgress();
        // callback must not be null. The request code built with the request travels with the
        // body.
        callback.onVolleyResponse(new VolleyRequestResponse(requestCode, response));
    }

    @Override
    public void deliverError(VolleyError error) {
        dismissProgress();
        // The callback is not told of a failure, so a caller waiting on it gets nothing.
        ToastC.show(context, "Could not reach the news server");
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
