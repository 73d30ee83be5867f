// Stand-in for ExoPlayer's HttpDataSource and its Factory.
package com.google.android.exoplayer2.upstream;

public interface HttpDataSource extends DataSource {
    void setRequestProperty(String name, String value);

    interface Factory extends DataSource.Factory {
        @Override
        HttpDataSource createDataSource();
    }
}
