/*
 * Before each frame commit, copies the source image's whole RGB pixel grid into pixels2, one row
 * per image width, then commits as usual.
 */
package unnamed;

public final class PixelCopier extends CompositeNode {
    private final int[] pixels2;
    private final IconImage source;

    public PixelCopier(IconImage source, int[] pixels2) {
        super(false);
        this.source = source;
        this.pixels2 = pixels2;
    }

    public final void commitFrame(LayoutNode node) {
        source.getRgb(pixels2, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
        super.commitFrame(node);
    }
}
