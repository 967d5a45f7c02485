/*
 * A Predicate that accepts every entity, shared through the single INSTANCE created at class load.
 */
package format.structure;

public final class AlwaysTrue implements Predicate {
   public static final AlwaysTrue INSTANCE;

   public boolean test(Object entity) {
      return true;
   }

   public AlwaysTrue() {
   }

   static {
      AlwaysTrue instance = new AlwaysTrue();
      INSTANCE = instance;
   }
}
