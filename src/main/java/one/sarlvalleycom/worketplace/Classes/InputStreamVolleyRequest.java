/*
 * Extends Volley's Request so the reply body comes back as the byte array in NetworkResponse.data,
 * with no conversion to text. Errors go to the error listener passed to the base class, and
 * successes go to the byte listener.
 */
package one.sarlvalleycom.worketplace.Classes;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * Volley request whose reply is the raw body bytes (used to download a file).
 */
public class InputStreamVolleyRequest extends Request<byte[]> {

    private final Response.Listener<byte[]> listener;

    public InputStreamVolleyRequest(int method, String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // The body bytes are passed on as they are. The cache entry comes from the reply's HTTP
        // headers, so Volley can cache the download the way those headers allow.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        // Volley calls this only after a successful parse, so the listener never gets an error
        // reply.
        listener.onResponse(response);
    }
}
