/*
 * Holds a primary format plus a list of alternatives. getParser delegates to the primary only.
 * getPrinter combines the primary and every alternative into one ParserStructure that has no
 * operators of its own and one branch per entry, primary first. Equality and hash both cover both
 * fields.
 */
package format.structure;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlinx.datetime.internal.format.formatter.FormatterStructure;
import kotlinx.datetime.internal.format.parser.ParserStructure;

public final class AlternativesStructure implements FormatStructure {
   public final FormatStructure first;
   public final ArrayList alternatives;

    public AlternativesStructure(FormatStructure first, ArrayList alternatives) {
      this.first = first;
      this.alternatives = alternatives;
   }


    public FormatterStructure getParser() {
        return this.first.getParser();
    }

    /**
     * For alternatives [a, b] the branch list is [first, a, b]. Each element of alternatives must
     * be a Syntax, or the loop's cast fails.
     */
    public ParserStructure getPrinter() {
        EmptyList nestedOperators = EmptyList.INSTANCE;
        java.util.List initialBuilder = CollectionsKt.createListBuilder();
        initialBuilder.add(this.first.getPrinter());

      for (Syntax it : (ArrayList<Syntax>) this.alternatives) {
         initialBuilder.add(it.getPrinter());
      }

        java.util.List nestedBlocks = CollectionsKt.build(initialBuilder);

      return new ParserStructure(nestedOperators, nestedBlocks);
   }

   public boolean equals(Object other) {
      if (other instanceof AlternativesStructure) {
          AlternativesStructure that = (AlternativesStructure)other;
         return this.first.equals(that.first) && this.alternatives.equals(that.alternatives);
      } else {
         return false;
      }
   }

   public int hashCode() {
      int firstHash = this.first.hashCode();
      int alternativesHash = this.alternatives.hashCode();
      // Computes 31 * first's hash + the list's hash, matching equals, which compares the same two
      // fields.
      return alternativesHash + firstHash * 31;
   }

   public String toString() {
      // Only the alternatives list is printed; first does not appear in the text.
      return "AlternativesParsing(" + this.alternatives + ")";
   }
}
