package format.structure;

/**
 * A syntax that also exposes its FieldStructure; SignedStructure reads signs through it.
 */
public interface Structure {

    ta.c_2 getParser();
    ua.p_2 getPrinter();

    FieldStructure getFieldStructure();

}
