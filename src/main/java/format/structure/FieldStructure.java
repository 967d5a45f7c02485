/*
 * Abstract description of one format field. Subclasses supply the name, sign, default value and
 * accessor, and toString builds a message from the name and default.
 */
package format.structure;

import kotlinx.datetime.internal.format.FieldSign;

public abstract class FieldStructure {

    abstract public String getFieldName();

    abstract public FieldSign getSign();

    abstract public Object getDefaultValue();

    abstract public kotlinx.datetime.internal.format.Accessor getFormat();

    @Override
    public final String toString() {
       return "The field " + this.getFieldName() + " (default value is " + this.getDefaultValue() + ")";
    }
}
