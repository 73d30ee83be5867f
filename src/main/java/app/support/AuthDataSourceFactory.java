/*
 * Wraps an HttpDataSource.Factory so each data source it hands out comes from that factory, preset
 * with the one Authorization value given at construction.
 */
package app.support;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;

/**
 * Works like HeaderDataSourceFactory without the kind field.
 */
public final class AuthDataSourceFactory implements DataSource.Factory {
   public final HttpDataSource.Factory httpDataSourceFactory;
   public final String authorization;

   public AuthDataSourceFactory(HttpDataSource.Factory httpDataSourceFactory, String authorization) {
      this.httpDataSourceFactory = httpDataSourceFactory;
      this.authorization = authorization;
   }

   @Override
   public final DataSource createDataSource() {
      HttpDataSource source = this.httpDataSourceFactory.createDataSource();
      // The header is set on each new source before it is returned, so it is in place before any
      // request is opened on it.
      source.setRequestProperty("Authorization", this.authorization);
      return source;
   }
}
