package format.structure;

import java.util.ArrayList;

import app.library.LibraryScreensKt;

public final class AlternativesStructure implements FormatStructure {
   public final AnalyticsService first;
   public final ArrayList alternatives;

    public AlternativesStructure(AnalyticsService first, ArrayList alternatives) {
      this.first = first;
      this.alternatives = alternatives;
   }


    /**
     * Parsing uses only the first format; the alternatives take part only in printing.
     */
    public ta.c_2 getParser() {
        return this.first.getParser();
    }

    public ua.p_2 getPrinter() {
        u8.w_2 nestedOperators = u8.w_2.v;
        v8.b_2 initialBuilder = LibraryScreensKt.createListBuilder();
        initialBuilder.add(this.first.getPrinter());

      // The printer lists first, then each alternative in order; every element must implement
      // Syntax or the cast throws ClassCastException.
      for (Syntax it : (ArrayList<Syntax>) this.alternatives) {
         initialBuilder.add(it.getPrinter());
      }

        v8.b_2 nestedBlocks = LibraryScreensKt.buildList(initialBuilder);

      return new ua.p_2(nestedOperators, nestedBlocks);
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
      return alternativesHash + firstHash * 31;
   }

   public String toString() {
      return "AlternativesParsing(" + this.alternatives + ")";
   }
}
