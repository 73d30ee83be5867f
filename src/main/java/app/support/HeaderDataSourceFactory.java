/*
 * Hands out HTTP data sources made by the wrapped factory, each preset with the fixed
 * Authorization value. The kind passed at construction only chooses a switch branch, and both
 * branches give the same result.
 */
package app.support;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;

public final class HeaderDataSourceFactory implements DataSource.Factory {
   /**
    * Any value other than 0, negatives included, takes the default branch.
    */
   public final int kind;
   public final HttpDataSource.Factory httpDataSourceFactory;
   public final String authorization;

   public HeaderDataSourceFactory(HttpDataSource.Factory httpDataSourceFactory, String authorization, int kind) {
      this.kind = kind;
      this.httpDataSourceFactory = httpDataSourceFactory;
      this.authorization = authorization;
   }

   /**
    * Each data source carries the Authorization request property.
    */
   @Override
   public final DataSource createDataSource() {
      // Both kinds build the data source the same way
      switch (this.kind) {
         case 0: {
            HttpDataSource source = this.httpDataSourceFactory.createDataSource();
            // Set per source, so each source this factory returns sends the header on its
            // requests.
            source.setRequestProperty("Authorization", this.authorization);
            return source;
         }
         default: {
            HttpDataSource source = this.httpDataSourceFactory.createDataSource();
            source.setRequestProperty("Authorization", this.authorization);
            return source;
         }
      }
   }
}
