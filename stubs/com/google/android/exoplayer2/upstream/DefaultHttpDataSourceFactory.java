// Stand-in for ExoPlayer's DefaultHttpDataSourceFactory: makes DefaultHttpDataSource instances with its user agent.
package com.google.android.exoplayer2.upstream;

public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {
    public final String userAgent;
    public final boolean allowCrossProtocolRedirects;

    public DefaultHttpDataSourceFactory(String userAgent, boolean allowCrossProtocolRedirects) {
        this.userAgent = userAgent;
        this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
    }

    @Override
    public DefaultHttpDataSource createDataSource() {
        // Passes no default request properties or timeouts, unlike the library's factory.
        return new DefaultHttpDataSource(userAgent, allowCrossProtocolRedirects);
    }
}
