package unnamed;

/**
 * Shows an image at its own size; without one it is empty and takes no room.
 */
public final class ImageItem2 extends Widget {
    private IconImage image;

    public ImageItem2(int x, int y, IconImage image) {
        super(x, y, 0, 0);
        this.image = image;
        refresh();
    }

    public final void setImage(IconImage image) {
        this.image = image;
    }

    /**
     * Takes the size of the image and repaints it.
     */
    public final void refresh() {
        setWidth(image == null ? 0 : image.getWidth());
        setHeight(image == null ? 0 : image.getHeight());
        invalidate();
    }

    public final boolean isEmptyImage() {
        return image == null;
    }

    public final void paintContent(Canvas2 canvas, int x, int y) {
        if (image != null) {
            canvas.drawImage(image, x, y);
        }
    }
}
