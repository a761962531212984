package cz.nordevio.adamviewer.listener;

import com.android.volley.VolleyError;

/** Receives a parsed backend answer or the network error. */
public interface OnJsonResponseListener<T> {

    void onResponse(T response);

    /**
     * error: the Volley failure; no parsed response comes with it.
     */
    void onVolleyError(VolleyError error);
}
