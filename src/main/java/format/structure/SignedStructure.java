/*
 * Wraps an InnerFormat and requires at least one of its fields to carry a sign. The constructor
 * collects every field of inner, gathers the non-null signs into signFields, and throws
 * IllegalArgumentException when none exist. getParser wraps the inner parser in ta.b_2 together
 * with this object. getPrinter puts a sign step labelled with signFields ahead of the inner
 * printer and folds both with LayoutUtilsKt.foldTrees.
 */
package format.structure;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ListIterator;
import java.util.Set;

import qa.c0_2;

import app.library.LayoutUtilsKt;
import app.library.LibraryScreensKt;

public final class SignedStructure implements FormatStructure {
   public final InnerFormat inner;
   public final Set signFields;

    public SignedStructure(InnerFormat inner) {
      this.inner = inner;

       v8.b_2 fields = LibraryScreensKt.createListBuilder();
        FieldCollector.collect(fields, inner);
        v8.b_2 fieldList = LibraryScreensKt.buildList(fields);

         ArrayList signs = new ArrayList();

       ListIterator structure = fieldList.listIterator(0);

       // Fields with a null sign are skipped and repeated signs collapse in the Set. A format made
       // only of unsigned fields therefore ends with an empty set, and the constructor throws.
       while(structure.hasNext()) {
          FieldStructure field = ((Structure)structure.next()).getFieldStructure();
          c0_2 sign = field.getSign();
         if (sign != null) {
            signs.add(sign);
         }
       }

        this.signFields = u8.o_2.n1(signs);
      if (((Collection)this.signFields).isEmpty()) {
         throw new IllegalArgumentException("Signed format must contain at least one field with a sign");
      }
   }

   public ta.c_2 getParser() {
       ta.c_2 check = this.inner.format.getParser();
      return (ta.c_2)(new ta.b_2(check, new M.c_2(this)));
   }

   public ua.p_2 getPrinter() {
      // The sign step sits first in the array, so foldTrees receives it before the inner printer.
      ua.p_2 verification = new ua.p_2(LibraryScreensKt.singletonListOf(new ua.t_2(new C.l(this, 17), "sign for " + this.signFields)), u8.w_2.v);
       ua.p_2 data = this.inner.format.getPrinter();
      return LayoutUtilsKt.foldTrees(u8.p_2.b0(new ua.p_2[]{verification, data}));
   }

   public boolean equals(Object other) {
      if (other instanceof SignedStructure) {
          SignedStructure that = (SignedStructure)other;
         return this.inner.equals(that.inner);
      } else {
         return false;
      }
   }

   public int hashCode() {
      int innerHash = this.inner.format.hashCode();
      // Boolean.hashCode(true) is the constant 1231, so the result is 31 times the inner format's
      // hash plus 1231.
      return innerHash * 31 + Boolean.hashCode(true);
   }

   public String toString() {
      return "SignedFormatStructure(" + this.inner + ")";
   }
}
