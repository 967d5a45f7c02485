/*
 * Two accessors: getParser returns a FormatterStructure and getPrinter returns a ParserStructure.
 */
package format.structure;

public interface Syntax {

    kotlinx.datetime.internal.format.formatter.FormatterStructure getParser();
    kotlinx.datetime.internal.format.parser.ParserStructure getPrinter();
}
