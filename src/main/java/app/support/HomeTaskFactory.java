package app.support;

public final class HomeTaskFactory implements s2.j_2.a_2 {
   public final int kind;
   public final s2.u_2.b taskSupplier;
   public final String videoTitle;

   public HomeTaskFactory(s2.u_2.b taskSupplier, String videoTitle, int kind) {
      this.kind = kind;
      this.taskSupplier = taskSupplier;
      this.videoTitle = videoTitle;
   }

   /**
    * taskSupplier must be an s2.u_2.a_2 and its result an s2.q_2, or the casts throw
    * ClassCastException.
    */
   @Override
   public final s2.j_2 a() {
      // Both kinds build the data source the same way
      switch (this.kind) {
         case 0: {
            s2.u_2 source = ((s2.u_2.a_2) this.taskSupplier).a();
            ((s2.q_2) source).z(this.videoTitle);
            return source;
         }
         default: {
            s2.u_2 source = ((s2.u_2.a_2) this.taskSupplier).a();
            ((s2.q_2) source).z(this.videoTitle);
            return source;
         }
      }
   }
}
