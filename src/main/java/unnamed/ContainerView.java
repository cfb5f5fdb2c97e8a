/*
 * A layout node that commits its frame only while visible; setHost replaces its shape path.
 */
package unnamed;

public final class ContainerView extends LayoutNode {
    public final void setHost(ShapePath host) {
        this.path = host;
    }

    public final void commitFrame(LayoutNode node) {
        if (this.visible) {
            super.commitFrame(node);
        }
    }
}
