package com.velnenor.trackidcommon.util;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

/**
 * Router class for handling different scheme, e.g. file or http. The request passed to
 * performRequest should have a valid url. 
 * Expected format of URI is '{scheme}:/path/to/something'
 */
public class ProtocolRouter implements Network {
    private final Map<String,Network> mProtocols
            = new HashMap<String,Network>();

    /**
     * Adds a scheme that should be routed to the specified network protocol.
     */
    public ProtocolRouter addNetworkProtocol(String scheme, Network network) {
        // Keys are lower-cased here and at lookup, so schemes match regardless of case. Adding a
        // scheme again replaces its network, and a null scheme throws.
        mProtocols.put(scheme.toLowerCase(), network);
        return this;
    }

    /**
     * Passes on the request for the specified scheme to the correct network.
     * 
     * @throws VolleyError If no scheme or no handler defined for specified scheme
     */
    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        NetworkResponse response = null;
        
        String url = request.getUrl();
        // A null or empty url is only logged and yields a null response. A missing scheme or
        // handler throws instead.
        if(url != null && url.length() > 0) {
            Uri uri = Uri.parse(url);
            if(uri != null) {
                String scheme = uri.getScheme();
                
                if(TextUtils.isEmpty(scheme)) {
                    throw new VolleyError("No scheme specified in url: " + url);
                }
    
                Network handler = mProtocols.get(scheme.toLowerCase());
    
                if (handler == null) {
                    throw new VolleyError("No handler for specified scheme: " + scheme);
                }

                // The handler's response or VolleyError passes through unchanged.
                response = handler.performRequest(request);
            }
            else {
                Log.e("url error: " + url);
            }
        }
        else {
            Log.e("url error: " + url);
        }
        
        return response;
    }
}
