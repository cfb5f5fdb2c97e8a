/*
 * Empty results-view node that takes all its behaviour from CompositeNode.
 */
package unnamed;

public final class ResultsDisplay extends CompositeNode {
}
