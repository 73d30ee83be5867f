package app.support;

/**
 * Works like HomeTaskFactory without the kind field, and needs the same two casts to hold.
 */
public final class TaskFactory implements s2.j_2.a_2 {
   public final s2.u_2.b taskSupplier;
   public final String videoTitle;

   public TaskFactory(s2.u_2.b taskSupplier, String videoTitle) {
      this.taskSupplier = taskSupplier;
      this.videoTitle = videoTitle;
   }

   @Override
   public final s2.j_2 a() {
      s2.u_2 source = ((s2.u_2.a_2) this.taskSupplier).a();
      ((s2.q_2) source).z(this.videoTitle);
      return source;
   }
}
