/*
 * A single-method test on an untyped entity; AllPredicate combines these and AlwaysTrue accepts
 * everything.
 */
package format.structure;

public interface Predicate {

     boolean test(Object entity);

}
