package format.structure;

/**
 * Pairs a kotlinx.datetime.internal.format.Accessor with a default value; both fields are final.
 */
public final class FieldDefault {
   public final kotlinx.datetime.internal.format.Accessor structure;
   public final Object defaultValue;

    public FieldDefault(kotlinx.datetime.internal.format.Accessor structure, Object defaultValue) {
      this.structure = structure;
      this.defaultValue = defaultValue;
   }

}
