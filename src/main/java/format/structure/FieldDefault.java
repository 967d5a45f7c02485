package format.structure;

/**
 * Pairs a CanvasOps with a default value; both fields are final.
 */
public final class FieldDefault {
   public final CanvasOps structure;
   public final Object defaultValue;

    public FieldDefault(CanvasOps structure, Object defaultValue) {
      this.structure = structure;
      this.defaultValue = defaultValue;
   }

}
