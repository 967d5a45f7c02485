/*
 * Logical AND over a list of Predicates. test returns true for an empty list and otherwise calls
 * each predicate in list order, stopping at the first false.
 */
package format.structure;

import java.util.ArrayList;
import java.util.Iterator;

public final class AllPredicate implements Predicate {
   public final ArrayList predicates;

    public AllPredicate(ArrayList predicates) {
      this.predicates = predicates;
   }

   public boolean test(Object entity) {
      boolean result;
      ArrayList all = this.predicates;
      if (all.isEmpty()) {
         result = true;
      } else {
         Iterator query = all.iterator();

         while(true) {
            if (!query.hasNext()) {
               result = true;
               break;
            }

             Predicate p = (Predicate)query.next();
            // Example: for [AlwaysTrue.INSTANCE, p, q] where p rejects, the result is false after
            // two calls and q never runs.
            if (!p.test(entity)) {
               result = false;
               break;
            }
         }
      }

      return result;
   }
}
