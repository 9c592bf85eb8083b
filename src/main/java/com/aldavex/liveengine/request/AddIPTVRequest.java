/*
 * Builds a Volley form POST carrying a generated username and password plus a package name and ID
 * read from the "prefs" preferences. The constructor fixes all four values once, getParams writes
 * them as U, P, PK and ID, and on success the listener gets those same fields rather than the
 * response body.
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

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class AddIPTVRequest extends Request<Map<String, String>> {
    private final String iptvPackage;
    private final String iptvId;
    private final String username;
    private final String password;
    /**
     * Holds 48 letters and no digits, so each generated character is one of 48.
     */
    private static final String ALPHA_NUMERIC_STRING = "abcdefghijklmnopqrstvwABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final SecureRandom RANDOM = new SecureRandom();

    private Response.Listener<Map<String, String>> listener;

    public AddIPTVRequest(Context context, String url, Response.Listener<Map<String, String>> listener, Response.ErrorListener errorListener) {
        super(Request.Method.POST, url, errorListener);
        this.listener = listener;
        SharedPreferences preferences = context.getSharedPreferences("prefs", 0);
        String username = preferences.getString("iptv_key_preffix", "");
        String password = preferences.getString("iptv_key_suffix", "");
        iptvPackage = preferences.getString("iptv_package", "org.beiptv.algerietv");
        iptvId = preferences.getString("iptv_id", "IPTV_ID_PLACEHOLDER");
        // If either stored part is non-empty, each value is prefix + 10 random characters + suffix
        // (e.g. "ab" and "cd" give 14 characters), with the two middles drawn separately;
        // otherwise each value is just 10 random characters.
        if ((username.length() + password.length()) > 0) {
            this.username = username + generateRandomString(10) + password;
            this.password = username + generateRandomString(10) + password;
        } else {
            this.username = generateRandomString(10);
            this.password = generateRandomString(10);
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();
        params.put("User-Agent", "Algérie IPTV");
        params.put("Accept", "*/*");
        params.put("Content-Type", "application/x-www-form-urlencoded");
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
        // Volley's base getParams returns null, so a new map is made before the fields are added.
        Map<String, String> params = super.getParams();
        if (params == null) params = new HashMap<>();
        params.put("U", username);
        params.put("P", password);
        params.put("PK", iptvPackage);
        params.put("ID", iptvId);
        return params;
    }

    private String generateRandomString(int length) {
        if (length < 0) {
            length = 10;
        }

        StringBuilder builder = new StringBuilder();
        // A negative length has already been reset to 10, while zero exits at once and returns an
        // empty string.
        while (length-- != 0) {
            int character = RANDOM.nextInt(ALPHA_NUMERIC_STRING.length());
            builder.append(ALPHA_NUMERIC_STRING.charAt(character));
        }
        return builder.toString();
    }

    @Override
    protected Response<Map<String, String>> parseNetworkResponse(NetworkResponse response) {
        try {
            // The values were fixed at construction, so this second getParams call returns exactly
            // what was posted, which is how the caller learns the generated credentials; a throw
            // becomes a ParseError.
            return Response.success(this.getParams(), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }
}
