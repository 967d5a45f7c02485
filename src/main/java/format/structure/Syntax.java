package format.structure;

/**
 * Anything that can supply both a parser and a printer.
 */
public interface Syntax {

    ta.c_2 getParser();
    ua.p_2 getPrinter();
}
