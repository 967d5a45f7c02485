/*
 * Abstract base with no members; ComputeFingerprint handles FileSource and UriSource values.
 */
package app.importer;

public abstract class ContentSource {
}
