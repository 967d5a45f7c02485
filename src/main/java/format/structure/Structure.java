/*
 * A parser and printer pair like Syntax, plus the FieldStructure that SignedStructure reads from
 * each element.
 */
package format.structure;

public interface Structure {

    kotlinx.datetime.internal.format.formatter.FormatterStructure getParser();
    kotlinx.datetime.internal.format.parser.ParserStructure getPrinter();

    FieldStructure getFieldStructure();

}
