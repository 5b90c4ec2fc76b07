package norsatra.com.norsatra.utils

import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser

/**
 * Simple class extending from Request<NetworkResponse> to parse the http response. This class is
 * intended to work as an arbitrary way to fetch the response.
 *
 */
open class NetworkResponseRequest(method: Int, url: String, private val mListener: Response.Listener<NetworkResponse>, errorListener: Response.ErrorListener) : Request<NetworkResponse>(method, url, errorListener) {

    /**
     * Hands the listener the raw status, headers and body without any conversion.
     */
    override fun deliverResponse(response: NetworkResponse) {
        mListener.onResponse(response)
    }

    override fun parseNetworkResponse(response: NetworkResponse): Response<NetworkResponse> {
        // Returns the response unparsed, with a cache entry built from its HTTP headers.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response))
    }
}
