// Stand-in for ExoPlayer's DefaultHttpDataSource: opens nothing; keeps its user agent and request properties.
package com.google.android.exoplayer2.upstream;

import java.util.HashMap;
import java.util.Map;

public class DefaultHttpDataSource implements HttpDataSource {
    public final String userAgent;
    public final boolean allowCrossProtocolRedirects;
    public final Map<String, String> requestProperties = new HashMap<>();

    public DefaultHttpDataSource(String userAgent, boolean allowCrossProtocolRedirects) {
        this.userAgent = userAgent;
        this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
    }

    @Override
    public void setRequestProperty(String name, String value) {
        // Stores null names or values, which the library rejects with a null check.
        requestProperties.put(name, value);
    }
}
