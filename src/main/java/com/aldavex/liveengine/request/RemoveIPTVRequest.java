/*
 * Posts the username and password stored under U and P in the "iptv" preferences, with a fixed ID,
 * and on success hands the listener the same fields it sent. Unlike the add request, it keeps the
 * Context and reads the stored values whenever getParams runs.
 */
package com.aldavex.liveengine.request;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

public class RemoveIPTVRequest extends Request<Map<String, String>> {
    private Response.Listener<Map<String, String>> listener;
    private final Context mContext;

    /**
     * Only the Context is stored, so the credentials are not looked up until the body is built.
     */
    public RemoveIPTVRequest(String url, Context context, Response.Listener<Map<String, String>> listener, Response.ErrorListener errorListener) {
        super(Request.Method.POST, url, errorListener);
        this.listener = listener;
        this.mContext = context;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();
        params.put("User-Agent", "Algérie IPTV");
        params.put("Accept", "*/*");
        params.put("Content-Type", "text/html");
        params.put("Connection", "Keep-Alive");
        return params;
    }

    @Override
    public void deliverError(VolleyError error) {
        super.deliverError(error);
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        return super.parseNetworkError(volleyError);
    }

    @Override
    protected void deliverResponse(Map<String, String> response) {
        listener.onResponse(response);
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // The base getParams returns null, hence the new map.
        Map<String, String> params = super.getParams();
        if (params == null) params = new HashMap<>();
        // These are read on every call, so a change made after construction is picked up, and a
        // missing key sends an empty string.
        SharedPreferences preferences = mContext.getSharedPreferences("iptv", 0);
        String username = preferences.getString("U", "");
        String password = preferences.getString("P", "");
        params.put("U", username);
        params.put("P", password);
        params.put("ID", "IPTV_ID_PLACEHOLDER");
        return params;
    }

    @Override
    protected Response<Map<String, String>> parseNetworkResponse(NetworkResponse response) {
        try {
            // The success value comes from calling getParams again, which re-reads preferences,
            // not from the response body; any exception there becomes a ParseError for the error
            // listener.
            return Response.success(this.getParams(), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }
}
