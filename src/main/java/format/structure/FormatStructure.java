/*
 * A marker subtype of Syntax with no members of its own; AlternativesStructure and SignedStructure
 * implement it.
 */
package format.structure;

public interface FormatStructure extends Syntax {
}
