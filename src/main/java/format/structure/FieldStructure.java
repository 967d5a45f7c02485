package format.structure;

import qa.c0_2;

/**
 * Describes one named field; getSign may return null, meaning the field has no sign.
 */
public abstract class FieldStructure {

    abstract public String getFieldName();

    abstract public c0_2 getSign();

    abstract public Object getDefaultValue();

    abstract public CanvasOps getFormat();

    @Override
    public final String toString() {
       return "The field " + this.getFieldName() + " (default value is " + this.getDefaultValue() + ")";
    }
}
