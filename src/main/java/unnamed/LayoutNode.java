/*
 * A single mutable node type serves as geometry value, affine matrix, pixel buffer and drawable
 * container for a 2D vector renderer. Drawing calls (beginPoly/lineTo/endPoly, addPolygon,
 * doEllipse, addSquare, addPathNode) build ShapePath geometry, wrap it in ContainerView nodes and
 * insert those into a CompositeNode child list. The (width, height) constructor and renderInto set
 * up an offscreen render: attachTo fits the source size into a target buffer with a uniform
 * transform and marks bounds dirty, then flushDirty pads and clips that region, hands it to the
 * Frame and calls commitFrame on the pending parent. commitFrame composes transforms up the parent
 * chain, maps the dirty bounds to device space and copies style values resolved through the
 * inherited getters into the child's Frame before drawing its path. Path coordinates are pixel
 * values shifted left by 8 bits, and matrix terms are combined through Frame.mul and Frame.div.
 */
package unnamed;

/*
 * Depending on how a node is used, the int fields hold a rectangle
 * (left, top, right, bottom), a point (right, top), a pixel buffer size
 * (left, top, with bottom as the pixel count) or an affine matrix in
 * 16.16 fixed point (right/scale as the diagonal, top/left as the shear
 * terms, originX/bottom as the translation).
 */
public class LayoutNode {
    /**
     * Two-element table that makePolyNode stores in a node's pixels field when its bounds argument
     * is 1, as it is for a poly begun with mode 1.
     */
    private static final int[] BOUNDS;
    /**
     * Sentinel compared by identity in makePolyNode: passing EMPTY as the anchor leaves the node's
     * top at 0, while any other anchor sets top to 2.
     */
    public static final LayoutNode EMPTY = new LayoutNode(0);
    /**
     * Pixel buffer node of the construction width and height; renderInto passes its pixels array
     * to the PixelCopier and builds the returned image from that same array.
     */
    private LayoutNode anchor;
    public CompositeNode children;
    public int right;
    /**
     * Set by attachTo before flushDirty, which calls commitFrame on it when the dirty rectangle is
     * non-empty; the (width, height) constructor and renderInto clear it right after attaching.
     */
    public LayoutNode pendingParent;
    /**
     * Ancestor link followed by collectTransforms and by every inherited getter below; addSquare
     * also uses it as the overlay list its diamonds are inserted into.
     */
    public CompositeNode parent;
    public int top;
    public LayoutNode mask;
    public Frame frame;
    /**
     * Besides being inherited through getClipRegion, this holds the fill colour node between
     * beginPoly and endPoly, and makePolyNode stores the fill node here.
     */
    public LayoutNode clipRegion;
    public int[] pixels;
    public int left;
    public int bottom;
    public int originX;
    public int scale;
    public LayoutNode transform;
    public boolean visible;
    public boolean cached;
    /**
     * Non-null means a poly is open: beginPoly requires it to be null and endPoly requires it to
     * be set, then nulls it, so moveTo and lineTo only work on a node built with a path or between
     * those two calls.
     */
    public ShapePath path;
    public LayoutNode bounds;
    public LayoutNode dirtyRect;
    public LayoutNode scratch;

    static {
        new LayoutNode(0);
        new LayoutNode(0);
        BOUNDS = new int[]{1280, 512};
    }

    /**
     * Delegates through the IconImage constructor, so the result has only a fresh ShapePath built
     * with 8 and every other field at its default.
     */
    public LayoutNode create() {
        return new LayoutNode((IconImage) null);
    }

    /**
     * The image argument is not read; chaining to the private seven-flag constructor gives the
     * node its path.
     */
    public LayoutNode(IconImage ig) {
        this(false, false, false, false, false, false, false);
    }

    /**
     * Treats both nodes as points stored in (right, top) and returns Frame.hypot of the x and y
     * differences.
     */
    public int distanceTo(LayoutNode to) {
        return Frame.hypot(to.right - this.right, to.top - this.top);
    }

    /**
     * Recursive test: null gives false, a ResultsDisplay or ContainerView gives true, and a
     * CompositeNode gives true as soon as any entry of children2 (searched depth first) qualifies;
     * an empty composite or any other node gives false.
     */
    public static boolean containsShape(LayoutNode node) {
        if (node != null) {
            if (!(node instanceof ResultsDisplay) && !(node instanceof ContainerView)) {
                if (node instanceof CompositeNode) {
                    CompositeNode cfn = (CompositeNode) node;
                    for (int i = 0; i < cfn.children2.length; i++) {
                        if (containsShape(cfn.children2[i])) {
                            return true;
                        }
                    }
                }
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Starts from the identity matrix and multiplies in each transform from this node up to the
     * root, skipping nodes without one; since multiply applies its argument after the current
     * matrix, the product maps local coordinates through this node's transform first and the
     * root's last.
     */
    public final LayoutNode collectTransforms() {
        LayoutNode product = new LayoutNode(false, false, false);
        for (LayoutNode current = this; current != null; current = current.parent) {
            if (current.transform != null) {
                product.multiply(current.transform);
            }
        }
        return product;
    }

    /**
     * Works in 8-bit shifted units and offsets by half the radii so the shape is centred on (cx,
     * cy): cx = 10, rx = 4 gives rx = 1024 and x = 2560 - 512 = 2048, a left edge at 8 pixels. The
     * layer becomes the node's left (shifted by 8), and because outfill is a real node rather than
     * EMPTY the node gets top = 2.
     */
    public void doEllipse(int cx, int cy, int rx, int ry, int layer, int infill, int outfill) {
        ry <<= 8;
        rx <<= 8;
        int x = (cx << 8) - rx / 2;
        int y = (cy << 8) - ry / 2;
        LayoutNode foreground = makePolyNode(ShapePath.createRoundedRect(x, y, rx, ry), new LayoutNode(infill), layer, 0, new LayoutNode(outfill));
        this.children.insertChild(foreground, -1);
    }

    /**
     * No emptiness check is made; the four-int constructor reorders crossed edges, so for
     * (0,0,10,10) and (20,0,30,10) the min/max give left 20 and right 10, which come back as left
     * 10 and right 20.
     */
    public LayoutNode intersect(LayoutNode other) {
        int left = Frame.max(this.left, other.left);
        int right = Frame.min(this.right, other.right);
        int top = Frame.max(this.top, other.top);
        int bottom = Frame.min(this.bottom, other.bottom);
        return new LayoutNode(left, top, right, bottom);
    }

    public LayoutNode getDirtyRect() {
        return this.dirtyRect;
    }

    /**
     * Leaves every field at zero or null; methods such as computeAngle and commitFrame use nodes
     * made this way as scratch points holding (right, top).
     */
    public LayoutNode(boolean a, boolean b, boolean c, boolean d, boolean f, boolean g) {
    }

    private LayoutNode(boolean a, boolean b, boolean c, boolean d, boolean f, boolean g, boolean h) {
        this.path = new ShapePath(8);
    }

    /**
     * Creates only the child list, leaving parent and all geometry fields unset.
     */
    public LayoutNode(boolean a, boolean b, boolean c, boolean d) {
        this.children = new CompositeNode();
    }

    /**
     * Creates two separate composites; attach lets ShapePath.render fill both, then returns the
     * first with the second appended to it.
     */
    public LayoutNode(boolean a, boolean b) {
        this.children = new CompositeNode();
        this.parent = new CompositeNode();
    }

    /**
     * Visible node with an identity transform, so collectTransforms treats it as a no-op step.
     */
    public LayoutNode() {
        this.visible = true;
        this.transform = new LayoutNode(false, false, false);
    }

    /**
     * Prepares what attachTo and flushDirty rely on: a Frame, bounds and dirtyRect that start
     * empty (every edge at Integer.MIN_VALUE), and an identity transform for attachTo to compare
     * against.
     */
    public LayoutNode(boolean a) {
        this.frame = new Frame();
        this.bounds = new LayoutNode(false, false, false, false, false);
        this.dirtyRect = new LayoutNode(false, false, false, false, false);
        this.transform = new LayoutNode(false, false, false);
    }

    /**
     * Records the source size as originX (width) and left (height), which attachTo and renderInto
     * read. this(false) has to run first because attachTo compares against this.transform and
     * resizes this.frame; the first attach runs against a throwaway composite and a second buffer
     * of the same size, and pendingParent is then cleared so later flushes do not reach that
     * composite.
     */
    public LayoutNode(int width, int height) {
        this(false);
        this.originX = width;
        this.left = height;
        this.anchor = new LayoutNode(width, height, false, false);
        this.attachTo(new CompositeNode(false), new LayoutNode(width, height, false, false));
        this.pendingParent = null;
    }

    /**
     * Maps the unit-axis vectors (localDist, 0) and (0, localDist) through the linear part of this
     * matrix and returns the longer of their mapped lengths. The origin point stays at (0, 0)
     * because applyTransform adds no translation, so the two distances are simply those vectors'
     * lengths.
     */
    public int computeAngle(int localDist) {
        LayoutNode origin = new LayoutNode(false, false, false, false, false, false);
        LayoutNode adjacent = new LayoutNode(false, false, false, false, false, false);
        LayoutNode opposite = new LayoutNode(false, false, false, false, false, false);
        origin.top = 0;
        origin.right = 0;
        this.applyTransform(origin);
        adjacent.right = localDist;
        adjacent.top = 0;
        this.applyTransform(adjacent);
        opposite.right = 0;
        opposite.top = localDist;
        this.applyTransform(opposite);
        return Frame.max(origin.distanceTo(adjacent), origin.distanceTo(opposite));
    }

    /**
     * Row-major buffer of width columns (left) and height rows (top), with bottom as the element
     * count; fillRect uses left as the row stride. A width times height product beyond int range
     * wraps, and a negative result makes the array allocation throw.
     */
    public LayoutNode(int width, int height, boolean a, boolean b) {
        this.scratch = new LayoutNode(false, false, false, false, false, false);
        this.left = width;
        this.top = height;
        this.bottom = width * height;
        this.pixels = new int[this.bottom];
    }

    public LayoutNode(int x, int y, boolean a) {
        this.right = x;
        this.top = y;
    }

    /**
     * Identity matrix: both diagonal terms at 65536 (1.0 in 16.16), with zero shear and zero
     * translation.
     */
    public LayoutNode(boolean a, boolean b, boolean c) {
        this.right = 65536;
        this.scale = 65536;
    }

    /**
     * Empty rectangle marker: isEmpty only checks left, and addPoint and unionWith replace all
     * four edges the first time something is added.
     */
    public LayoutNode(boolean a, boolean b, boolean c, boolean d, boolean f) {
        this.bottom = Integer.MIN_VALUE;
        this.right = Integer.MIN_VALUE;
        this.top = Integer.MIN_VALUE;
        this.left = Integer.MIN_VALUE;
    }

    public void reset() {
        this.bottom = Integer.MIN_VALUE;
        this.top = Integer.MIN_VALUE;
        this.right = Integer.MIN_VALUE;
        this.left = Integer.MIN_VALUE;
    }

    /**
     * Marks the whole buffer dirty by setting bounds to (0, 0, top, bottom); the local alias and
     * this.bounds are the same object. Inside attachTo, top and bottom still hold the previously
     * recorded target size at this point.
     */
    public void updateBoundsFromBuffer() {
        LayoutNode bounds = this.bounds;
        this.bounds.top = 0;
        bounds.left = 0;
        this.bounds.right = this.top;
        this.bounds.bottom = this.bottom;
    }

    /**
     * Copies only the four rectangle edges; originX, scale, pixels and links are left at their
     * defaults.
     */
    public LayoutNode(LayoutNode from) {
        this.left = from.left;
        this.top = from.top;
        this.right = from.right;
        this.bottom = from.bottom;
    }

    /**
     * Matrix copy: the identity defaults are overwritten by all six terms of from.
     */
    public LayoutNode(LayoutNode from, boolean copy) {
        this.right = 65536;
        this.scale = 65536;
        this.right = from.right;
        this.top = from.top;
        this.left = from.left;
        this.scale = from.scale;
        this.originX = from.originX;
        this.bottom = from.bottom;
    }

    /**
     * Colour node: blitRow reads originX as ARGB, with alpha in bits 24 to 31.
     */
    public LayoutNode(int color) {
        this.originX = color;
    }

    public void moveTo(int localX, int localY) {
        this.path.moveTo(localX, localY);
    }

    public void lineTo(int localX, int localY) {
        this.path.lineTo(localX, localY);
    }

    /**
     * With lineJoin set, a new subpath is started at xb before the line to xa; both points are
     * pixel pairs shifted into 8-bit path units, so (3, 4) becomes (768, 1024).
     */
    public void addSegment(int[] xa, int[] xb, boolean lineJoin) {
        if (lineJoin) {
            this.path.moveTo(xb[0] << 8, xb[1] << 8);
        }
        this.path.lineTo(xa[0] << 8, xa[1] << 8);
    }

    /**
     * With the constant conditions as written, the first test never passes and any period above
     * 256 forces the angle to 0; an angle above 256 then becomes 256 and a negative one becomes 0.
     * So (300, 0) gives 256, (-5, 0) gives 0 and (100, 300) gives 0, and the result always lies in
     * 0..256.
     */
    private int wrapAngle(int angle, int period) {
        if (Frame.abs(angle) > 512 && 0 != 0) {
            angle &= 0xff;
        }
        if (period > 256) {
            if (0 != 2) {
                if (0 == 1) {
                    angle = -angle;
                } else {
                    angle = 0;
                }
            } else {
                angle += 256;
                if (angle < 0) {
                    angle += 256;
                }
            }
        }
        if (angle > 256) {
            if (0 != 2) {
                if (0 != 1) {
                    angle = 256;
                } else {
                    angle = 512 - angle;
                }
            } else {
                angle -= 256;
            }
        }
        if (angle < 0) {
            angle = 0;
        }
        if (angle > 256) {
            return 256;
        }
        return angle;
    }

    /**
     * Edges are inclusive, so rectangles that only share a border, such as (0,0,10,10) and
     * (10,0,20,10), count as intersecting.
     */
    public boolean intersects(LayoutNode other) {
        return this.left <= other.right && other.left <= this.right && this.top <= other.bottom && other.top <= this.bottom;
    }

    /**
     * Only the left edge is checked, so a rectangle is empty exactly when left is
     * Integer.MIN_VALUE, whatever the other edges hold.
     */
    public boolean isEmpty() {
        return this.left == Integer.MIN_VALUE;
    }

    /**
     * Every call defers to the parent and the root returns 0, and the method is final so
     * subclasses cannot change this, so any finite chain resolves to 0.
     */
    public final int getInheritedOffsetX() {
        if (0 == 0 && this.parent != null) {
            return this.parent.getInheritedOffsetX();
        }
        return 0;
    }

    /**
     * Inherited lookup: a zero field counts as unset and the nearest ancestor's value is used
     * instead, so a node cannot override a parent's non-zero value with 0; the same rule holds for
     * scale, top, bottom and originX.
     */
    public final int getLeft() {
        return this.left == 0 ? (this.parent != null ? this.parent.getLeft() : 0) : this.left;
    }

    public final int getScale() {
        return this.scale == 0 ? (this.parent != null ? this.parent.getScale() : 0) : this.scale;
    }

    public final int getTop() {
        return this.top == 0 ? (this.parent != null ? this.parent.getTop() : 0) : this.top;
    }

    public final int getBottom() {
        return this.bottom == 0 ? (this.parent != null ? this.parent.getBottom() : 0) : this.bottom;
    }

    public final int getOriginX() {
        return this.originX == 0 ? (this.parent != null ? this.parent.getOriginX() : 0) : this.originX;
    }

    /**
     * Reference fields use null as unset, so pixels, mask and clipRegion are likewise taken from
     * the nearest ancestor that has one.
     */
    public final int[] getPixels() {
        return this.pixels == null ? (this.parent != null ? this.parent.getPixels() : null) : this.pixels;
    }

    public final LayoutNode getMask() {
        return this.mask == null ? (this.parent != null ? this.parent.getMask() : null) : this.mask;
    }

    public final LayoutNode getClipRegion() {
        return this.clipRegion == null ? (this.parent != null ? this.parent.getClipRegion() : null) : this.clipRegion;
    }

    /**
     * The target must match the width (originX) and height (left) given at construction, or the
     * exception's message is the mismatched value. When shapeSource holds a drawable, attachTo
     * routes the flush through a PixelCopier that reads target and writes the anchor's pixels, and
     * a new RGB image is built from those pixels; otherwise target is returned as is. The method
     * is synchronized because attaching sets pendingParent and the anchor buffer is shared between
     * calls.
     */
    public synchronized IconImage renderInto(IconImage target, LayoutNode shapeSource) {
        if (target.getWidth() != this.originX) {
            throw new IllegalArgumentException(String.valueOf(target.getWidth()));
        } else if (target.getHeight() != this.left) {
            throw new IllegalArgumentException(String.valueOf(target.getHeight()));
        } else {
            if (containsShape(shapeSource)) {
                int[] outPixels = this.anchor.pixels;
                CompositeNode pixelCopier = new PixelCopier(target, outPixels);
                pixelCopier.insertChild(shapeSource, -1);
                this.attachTo(pixelCopier, this.anchor);
                target = App.getInstance().getImageFactory().createRgbImage(outPixels, target.getWidth(), target.getHeight(), false);
                this.pendingParent = null;
            }
            return target;
        }
    }

    /**
     * Renders one 128 by 128 tile at the key's position and level into the two composites of a
     * fresh node. The second composite is appended to the first only if both received children; if
     * the first is empty the result is null even when the second is not.
     */
    public static LayoutNode attach(ShapePath path, TileKey key) {
        LayoutNode shape = new LayoutNode(false, false);
        path.render(shape, key.getX(), key.getY(), 128, 128, key.level);
        if (shape.children.childCount > 0) {
            if (shape.parent.childCount > 0) {
                shape.children.insertChild(shape.parent, -1);
            }
            return shape.children;
        }
        return null;
    }

    /**
     * Closes an open poly: a path with points becomes a node carrying the fill stored in
     * clipRegion, with bottom (stroke width) as its layer value and top (mode) as the bounds flag,
     * and no stroke, since EMPTY is passed. The path is nulled either way so beginPoly can start
     * again.
     */
    public void endPoly() {
        if (this.path != null) {
            if (this.path.pointCount > 0) {
                LayoutNode node = makePolyNode(this.path, this.clipRegion, this.bottom, this.top, EMPTY);
                if (node != null) {
                    this.children.insertChild(node, -1);
                }
            }
            this.path = null;
        } else {
            throw new IllegalStateException("Poly not started.");
        }
    }

    /**
     * Reuses fields as poly state until endPoly: clipRegion holds the fill colour node, bottom the
     * stroke width and top the mode. A mode of 1 later makes the node carry BOUNDS in pixels.
     */
    public void beginPoly(int fillColor, int strokeWidth, int mode) {
        if (this.path == null) {
            this.path = new ShapePath(1);
            this.clipRegion = new LayoutNode(fillColor);
            this.bottom = strokeWidth;
            this.top = mode;
        } else {
            throw new IllegalStateException("Previous poly not ended.");
        }
    }

    /**
     * Normalises so that left <= right and top <= bottom: (10, 5, 2, 20) is stored as left 2, top
     * 5, right 10, bottom 20.
     */
    public LayoutNode(int left, int top, int right, int bottom) {
        if (left < right) {
            this.left = left;
            this.right = right;
        } else {
            this.left = right;
            this.right = left;
        }

        if (top < bottom) {
            this.top = top;
            this.bottom = bottom;
        } else {
            this.top = bottom;
            this.bottom = top;
        }
    }

    /**
     * The right and bottom edges are exclusive and the row stride is this.left: in a buffer 10
     * wide, rect (2,1,5,3) fills indices 12 to 14 and 22 to 24. There is no clipping, so the
     * rectangle must lie inside the buffer; a zero or negative width or height writes nothing.
     */
    public void fillRect(int color, LayoutNode rect) {
        int w = rect.right - rect.left;
        int h = rect.bottom - rect.top;
        int dst = rect.top * this.left;
        int[] fill = this.pixels;

        while (h-- > 0) {
            int p = dst + rect.left;

            for (int i = w; i-- > 0; ++p) {
                fill[p] = color;
            }

            dst += this.left;
        }
    }

    /**
     * this.right is the buffer index where the row starts, and startX..endX is half-open within
     * it. The switch selector is the constant 0, so the solid-colour case is the one taken.
     */
    public void blitRow(LayoutNode source, int alpha, int startX, int endX, int row) {
        int offset = startX + this.right;
        int count = endX - startX;
        switch (0) {
            case 0: {
                int color = source.originX;
                // The colour's own alpha scales the coverage alpha, for example 255 * 128 >> 8 =
                // 127; a fully opaque colour skips this so full coverage stays at 255.
                int sourceAlpha = color >>> 24 & 0xff;
                if (sourceAlpha != 255) {
                    alpha = alpha * sourceAlpha >> 8;
                }
                // Partial coverage blends, zero coverage writes nothing, and the break skips the
                // opaque loop; only alpha 255 falls through to the plain fill below.
                if (alpha != 255) {
                    if (alpha != 0) {
                        while (count > 0) {
                            int dst = this.pixels[offset];
                            // A zero pixel is treated as empty and receives the colour with the
                            // coverage as its alpha instead of a blend.
                            if (dst == 0) {
                                this.pixels[offset] = (alpha << 24) + (color & 0xffffff);
                            } else {
                                int[] pixels = this.pixels;
                                int r = dst >> 16 & 0xff;
                                int g = dst >> 8 & 0xff;
                                int b = dst & 0xff;
                                // Per-channel interpolation with rounding, result forced opaque:
                                // red 0 toward 200 at alpha 128 gives 0 + ((200 * 128 + 128) >> 8)
                                // = 100.
                                pixels[offset] = -16777216 + (r + (((color >> 16 & 0xff) - r) * alpha + 128 >> 8) << 16)
                                        + (g + (((color >> 8 & 0xff) - g) * alpha + 128 >> 8) << 8)
                                        + (b + (((color & 0xff) - b) * alpha + 128 >> 8));
                            }
                            count--;
                            offset++;
                        }
                    }
                    break;
                }
                while (count-- > 0) {
                    this.pixels[offset] = color;
                    offset++;
                }
                return;
            }
            case 1: {
                LayoutNode scratch = this.scratch;
                this.scratch.top = 0;
                scratch.right = 0;
                if (count > 0) {
                    this.scratch.right = startX + 0 << 8;
                    this.scratch.top = row << 8;
                    source.scratch.transformInPlace(this.scratch);
                    int localX = this.scratch.right;
                    int localY = this.scratch.top;
                    int along = Frame.div(Frame.mul(localX - 0, source.right) + Frame.mul(localY - 0, source.top), source.bottom);
                    int across = Frame.div(Frame.mul(0 - localX, source.right) + Frame.mul(0 - localY, source.top), source.bottom);
                    source.wrapAngle(Frame.div(along, source.bottom) >> 8, Frame.div(across, source.bottom) >> 8);
                    int length = ((Object[]) null).length;
                }
                break;
            }
            case 2: {
                LayoutNode scratch = this.scratch;
                this.scratch.top = 0;
                scratch.right = 0;
                if (count > 0) {
                    this.scratch.right = startX + 0 << 8;
                    this.scratch.top = row << 8;
                    source.scratch.transformInPlace(this.scratch);
                    source.wrapAngle(Frame.div(Frame.hypot(this.scratch.right - 0, this.scratch.top - 0), 0) >> 8, 0);
                    int length = ((Object[]) null).length;
                    return;
                }
                break;
            }
            case 3:
            case 4: {
                LayoutNode scratch = this.scratch;
                this.scratch.top = 0;
                scratch.right = 0;
                LayoutNode transform = source.transform;
                if (count > 0) {
                    this.scratch.right = startX + 0 << 8;
                    this.scratch.top = row << 8;
                    transform.transformInPlace(this.scratch);
                    int localX = this.scratch.right;
                    int localY = this.scratch.top;
                    int length = ((Object[]) null).length;
                    return;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Each inner array is one subpath of packed points: the first is moved to, the rest are lined
     * to, and each subpath is closed. All subpaths share one ShapePath, so the whole set becomes a
     * single node, which is only inserted when makePolyNode returns one.
     */
    public void addPolygon(long[][] polys, int infillAlpha, int layer, int color) {
        int polyCount = polys.length;
        int index = 0;
        ShapePath shape = new ShapePath(1);
        while (index < polyCount) {
            shape.moveTo(ShapePath.unpackX(polys[index][0]) << 8, ShapePath.unpackY(polys[index][0]) << 8);
            int lineCount = polys[index].length;
            for (int i = 1; i < lineCount; i++) {
                shape.lineTo(ShapePath.unpackX(polys[index][i]) << 8, ShapePath.unpackY(polys[index][i]) << 8);
            }
            index++;
            shape.addClose();
        }
        LayoutNode frontmost = makePolyNode(shape, new LayoutNode(infillAlpha), layer, 0, new LayoutNode(color));
        if (frontmost != null) {
            this.children.insertChild(frontmost, -1);
        }
    }

    /**
     * Paths with fewer than two points yield null, and callers skip the insert. Otherwise the
     * ContainerView gets the path as host, anchor as mask (top = 2 unless it is EMPTY), clip as
     * fill, the path's bounds, originX shifted left by 8 as its left value, and BOUNDS as pixels
     * when the bounds flag is 1.
     */
    private static LayoutNode makePolyNode(ShapePath path, LayoutNode clip, int originX, int bounds, LayoutNode anchor) {
        if (path.pointCount > 1) {
            ContainerView a = new ContainerView();
            a.cached = true;
            a.setHost(path);
            a.mask = anchor;
            if (anchor != EMPTY) {
                a.top = 2;
            }
            a.clipRegion = clip;
            a.bounds = path.getPathBounds();
            a.left = originX << 8;
            if (bounds == 1) {
                a.pixels = BOUNDS;
            }
            return a;
        }
        return null;
    }

    /**
     * Like makePolyNode, but with no stroke (mask EMPTY) and with width stored unshifted. One
     * specific colour value is inserted at position 1; every other colour uses -1, the position
     * the other insertions in this class pass.
     */
    public void addPathNode(LayoutNode source, int color, int width) {
        ContainerView node = new ContainerView();
        node.cached = true;
        ShapePath sourcePath = source.path;
        node.setHost(sourcePath);
        node.mask = EMPTY;
        node.clipRegion = new LayoutNode(color);
        node.bounds = sourcePath.getPathBounds();
        node.left = width;
        CompositeNode children = this.children;
        int position;
        if (color == 1624363473) {
            position = 1;
        } else {
            position = -1;
        }
        children.insertChild(node, position);
    }

    /**
     * Draws a diamond whose vertices are 1280 path units (5 pixels) from its centre, placed at (x,
     * y) by giving the node its own translation-only transform. The accepted range is 0..128
     * widened by those 5 pixels on each side, so diamonds wholly outside a 128-pixel tile are
     * dropped. The fill goes to clipRegion, the strokePixels colour to mask, and left is 384,
     * which is 1.5 in 8-bit shifted units.
     */
    public void addSquare(int x, int y, int strokePixels, int fillColor) {
        if (x > -5 && x < 133 && y > -5 && y < 133) {
            CompositeNode overlay = this.parent;
            LayoutNode borderColor = new LayoutNode(strokePixels);
            LayoutNode fillColor2 = new LayoutNode(fillColor);
            ContainerView ball = new ContainerView();
            ball.cached = true;
            ShapePath path = new ShapePath(1);
            path.moveTo(-1280, 0);
            path.lineTo(0, -1280);
            path.lineTo(1280, 0);
            path.lineTo(0, 1280);
            path.addClose();
            ball.setHost(path);
            ball.clipRegion = fillColor2;
            ball.left = 384;
            ball.mask = borderColor;
            LayoutNode anchor = new LayoutNode(false, false, false);
            anchor.right = 65536;
            anchor.scale = 65536;
            anchor.left = 0;
            anchor.top = 0;
            anchor.originX = x << 8;
            anchor.bottom = y << 8;
            ball.bounds = path.getPathBounds();
            ball.transform = anchor;
            overlay.insertChild(ball, -1);
        }
    }

    /**
     * Clears left; the switch selector is the constant 0, which matches none of the listed cases,
     * so no other field changes.
     */
    public void prepareGradient(LayoutNode source) {
        this.left = 0;
        switch (0) {
            case 1:
            case 2:
                this.scratch = new LayoutNode(source, false);
                this.scratch.multiply(null);
                this.scratch = this.scratch.invert();
                this.right = 0 - 0;
                this.top = 0 - 0;
                this.bottom = Frame.hypot(this.right, this.top);
                return;
            case 3:
            case 4:
                this.originX = -256;
                this.transform = source.invert();
                break;
            default:
                break;
        }
    }

    /**
     * Grows this rectangle to include a point stored in (right, top); an empty rectangle collapses
     * onto the point. For example (0,0,10,10) plus point (15,-3) becomes (0,-3,15,10).
     */
    public void addPoint(LayoutNode point) {
        if (!this.isEmpty()) {
            if (point.right >= this.left) {
                if (point.right > this.right) {
                    this.right = point.right;
                }
            } else {
                this.left = point.right;
            }
            if (point.top >= this.top) {
                if (point.top > this.bottom) {
                    this.bottom = point.top;
                }
                return;
            }
            this.top = point.top;
            return;
        }
        this.left = this.right = point.right;
        this.top = this.bottom = point.top;
    }

    /**
     * An empty other leaves this unchanged, and an empty this takes other's edges directly, so the
     * Integer.MIN_VALUE markers never enter the min/max arithmetic.
     */
    public void unionWith(LayoutNode other) {
        if (!other.isEmpty()) {
            if (this.isEmpty()) {
                this.left = other.left;
                this.right = other.right;
                this.top = other.top;
                this.bottom = other.bottom;
            } else {
                this.left = Frame.min(this.left, other.left);
                this.right = Frame.max(this.right, other.right);
                this.top = Frame.min(this.top, other.top);
                this.bottom = Frame.max(this.bottom, other.bottom);
            }
        }
    }

    /**
     * Pads the pending bounds by 2 pixels on every side and clips them to the buffer size held in
     * top (width) and bottom (height): bounds (126,0,128,10) in a 128 by 128 buffer become
     * (124,0,128,12). A clipped result with no area is reset to empty. bounds is cleared before a
     * non-empty region is added to the frame and passed on through commitFrame.
     */
    public void flushDirty() {
        if (!this.bounds.isEmpty() && 1 != 0) {
            if (1 != 0) {
                this.dirtyRect = new LayoutNode(this.bounds);
                this.dirtyRect.left -= 2;
                this.dirtyRect.right += 2;
                this.dirtyRect.top -= 2;
                this.dirtyRect.bottom += 2;
                this.dirtyRect.left = Frame.max(this.dirtyRect.left, 0);
                this.dirtyRect.right = Frame.min(this.dirtyRect.right, this.top);
                this.dirtyRect.top = Frame.max(this.dirtyRect.top, 0);
                this.dirtyRect.bottom = Frame.min(this.dirtyRect.bottom, this.bottom);
                if (this.dirtyRect.left >= this.dirtyRect.right || this.dirtyRect.top >= this.dirtyRect.bottom) {
                    this.dirtyRect.reset();
                }
            } else {
                this.dirtyRect = new LayoutNode(0, 0, this.top, this.bottom);
            }

            this.bounds.reset();
            if (!this.dirtyRect.isEmpty()) {
                LayoutNode cache = this.frame.cache;
                if (0 != 0) {
                    this.dirtyRect.left = 0;
                    this.dirtyRect.right = this.top;
                }

                this.frame.add(this.dirtyRect);
                if (this.pendingParent != null) {
                    this.pendingParent.commitFrame(this);
                }
            }
        }
    }

    /**
     * Runs on the parent with the flushing child: the child's frame gets this node's chain of
     * transforms followed by the child's own transform as its current matrix. The four corners of
     * this node's bounds are mapped through the chain and collected into a bounding box, which is
     * then widened by padding derived from getLeft(). Resolved style values are copied into the
     * frame before its path is drawn.
     */
    public void commitFrame(LayoutNode child) {
        if (Thread.currentThread().isAlive()) {
            Frame target = child.frame;
            this.scratch = this.collectTransforms();
            this.scratch.multiply(child.transform);
            target.current = this.scratch;
            this.dirtyRect = new LayoutNode(false, false, false, false, false);
            LayoutNode computed = new LayoutNode(false, false, false, false, false, false);
            LayoutNode product = this.collectTransforms();
            LayoutNode area = this.bounds;
            LayoutNode result = new LayoutNode(false, false, false, false, false);
            LayoutNode p1 = new LayoutNode(false, false, false, false, false, false);
            LayoutNode p2 = new LayoutNode(false, false, false, false, false, false);
            if (!area.isEmpty()) {
                // The corners are visited as (left,top), (right,top), (right,bottom),
                // (left,bottom) by changing one coordinate of p1 at a time. transformPoint shifts
                // its output right by 8, so the box is in pixel units.
                p1.right = area.left;
                p1.top = area.top;
                p2.right = 0;
                p2.top = 0;
                product.transformPoint(p1, p2);
                result.addPoint(p2);
                p1.right = area.right;
                product.transformPoint(p1, p2);
                result.addPoint(p2);
                p1.top = area.bottom;
                product.transformPoint(p1, p2);
                result.addPoint(p2);
                p1.right = area.left;
                product.transformPoint(p1, p2);
                result.addPoint(p2);
            }

            this.dirtyRect = result;
            Frame.apply(computed, this.getLeft(), product);
            LayoutNode dirty = this.dirtyRect;
            CompositeNode dirtyChildren = dirty.children;
            LayoutNode expanded = dirty;
            // Frame.apply fills computed from the inherited left value and the matrix; its right
            // and top, shifted right by 16, become the horizontal and vertical padding of the
            // dirty box.
            int padX = computed.right >> 16;
            int padY = computed.top >> 16;
            this.dirtyRect = new LayoutNode(expanded.left - padX, expanded.top - padY, expanded.right + padX, expanded.bottom + padY);
            this.dirtyRect = this.dirtyRect;
            boolean isCached;
            if (0 != 0) {
                isCached = true;
            } else {
                isCached = this.cached;
            }
            target.cached = isCached;
            target.previousDirty = child.dirtyRect;
            target.dirtyRect = this.dirtyRect;
            target.top = this.getTop();
            target.mask = this.getMask();
            target.clipRegion = this.getClipRegion();
            target.pixels = this.getPixels();
            target.offsetX = this.getInheritedOffsetX();
            target.left = this.getLeft();
            target.bottom = this.getBottom();
            target.originX = this.getOriginX();
            target.scale = this.getScale();
            target.drawPath(this.path);
        }
    }

    /**
     * Fits the source size (originX by left) into a destination of top by bottom as they stand on
     * entry, before the target's size replaces them below. Each side is floored at 16 units before
     * dividing, and the smaller ratio is used on both axes to keep the aspect ratio, with the
     * translation centring one box on the other. In 16.16 terms a 200 by 100 pixel source in a 100
     * by 100 destination gets scale 0.5 and a y offset of 25 pixels.
     */
    private void attachTo(CompositeNode parent, LayoutNode target) {
        LayoutNode source = new LayoutNode(0, 0, this.originX << 8, this.left << 8);
        LayoutNode dest = new LayoutNode(0, 0, this.top << 8, this.bottom << 8);
        LayoutNode transform = new LayoutNode(false, false, false);
        transform.right = Frame.div(Frame.max(dest.right - dest.left, 16), Frame.max(source.right - source.left, 16));
        transform.scale = Frame.div(Frame.max(dest.bottom - dest.top, 16), Frame.max(source.bottom - source.top, 16));
        transform.right = transform.scale = Frame.min(transform.right, transform.scale);
        int halfSrcW = (source.left + source.right) / 2;
        int halfDstW = (dest.left + dest.right) / 2;
        int halfSrcH = (source.top + source.bottom) / 2;
        int halfDstH = (dest.top + dest.bottom) / 2;
        transform.originX = halfDstW - Frame.mul(halfSrcW, transform.right);
        transform.bottom = halfDstH - Frame.mul(halfSrcH, transform.right);
        // The transform is replaced, and the whole buffer marked dirty, only when at least one of
        // the six terms differs, so repeated attaches at an unchanged size keep the same matrix
        // object.
        if (transform.right != this.transform.right || transform.top != this.transform.top || transform.left != this.transform.left || transform.scale != this.transform.scale || transform.originX != this.transform.originX || transform.bottom != this.transform.bottom) {
            this.transform = transform;
            this.updateBoundsFromBuffer();
        }

        if (0 != 0) {
            this.flushDirty();
        }

        // Order matters: pendingParent must be set before flushDirty so the flush reaches
        // commitFrame on the new parent, and top and bottom must hold the target's width and
        // height (its left and top) before the frame is resized and the dirty region is clipped to
        // them.
        this.pendingParent = parent;
        this.updateBoundsFromBuffer();
        this.top = target.left;
        this.bottom = target.top;
        this.frame.resize(target);
        this.flushDirty();
    }

    /**
     * Without shear, the inverse is the reciprocal of each diagonal term and the translation
     * multiplied by that reciprocal and negated. Otherwise it divides the swapped diagonal and
     * negated shear terms by the determinant, applies that linear part to the old translation and
     * negates the result. A zero determinant returns the identity matrix.
     */
    public LayoutNode invert() {
        LayoutNode result = new LayoutNode(false, false, false);
        LayoutNode offset = new LayoutNode(false, false, false, false, false, false);
        if (this.top == 0 && this.left == 0) {
            result.right = Frame.div(65536, this.right);
            result.scale = Frame.div(65536, this.scale);
            result.originX = -Frame.mul(result.right, this.originX);
            result.bottom = -Frame.mul(result.scale, this.bottom);
            return result;
        }
        int sx = Frame.div(this.right, 65536);
        int skewX = Frame.div(this.top, 65536);
        int skewY = Frame.div(this.left, 65536);
        int det = Frame.mul(sx, Frame.div(this.scale, 65536)) - Frame.mul(skewX, skewY);
        if (det != 0) {
            result.right = Frame.div(this.scale, det);
            result.top = -Frame.div(this.top, det);
            result.left = -Frame.div(this.left, det);
            result.scale = Frame.div(this.right, det);
            offset.right = this.originX;
            offset.top = this.bottom;
            result.applyTransform(offset);
            result.originX = -offset.right;
            result.bottom = -offset.top;
        }
        return result;
    }

    /**
     * Composes in place so that the new matrix applies this one first and other second, as
     * collectTransforms relies on. The shear products are only added when either matrix has a
     * non-zero shear term, which leaves both shear terms at 0 for pure scale and translate
     * matrices.
     */
    public void multiply(LayoutNode other) {
        int shearY = 0;
        int scaleX = Frame.mul(this.right, other.right);
        int scaleY = Frame.mul(this.scale, other.scale);
        int translateX = Frame.mul(this.originX, other.right) + other.originX;
        int translateY = Frame.mul(this.bottom, other.scale) + other.bottom;
        int shearX = 0;
        if (this.top != 0 || this.left != 0 || other.top != 0 || other.left != 0) {
            scaleX += Frame.mul(this.top, other.left);
            scaleY += Frame.mul(this.left, other.top);
            shearY = 0 + (Frame.mul(this.right, other.top) + Frame.mul(this.top, other.scale));
            shearX = 0 + (Frame.mul(this.left, other.right) + Frame.mul(this.scale, other.left));
            translateX += Frame.mul(this.bottom, other.left);
            translateY += Frame.mul(this.originX, other.top);
        }
        this.right = scaleX;
        this.top = shearY;
        this.left = shearX;
        this.scale = scaleY;
        this.originX = translateX;
        this.bottom = translateY;
    }

    /**
     * Full affine map of a point in (right, top); the result is shifted right by 8, turning 8-bit
     * shifted path units back into pixels, while the input point is left untouched.
     */
    public void transformPoint(LayoutNode point, LayoutNode out) {
        int outX = Frame.mul(this.right, point.right) + this.originX;
        if (this.left != 0) {
            outX += Frame.mul(this.left, point.top);
        }

        int outY = Frame.mul(this.scale, point.top) + this.bottom;
        if (this.top != 0) {
            outY += Frame.mul(this.top, point.right);
        }

        out.right = outX >> 8;
        out.top = outY >> 8;
    }

    /**
     * Same mapping as transformPoint, but the unshifted result overwrites the point's own
     * coordinates.
     */
    public void transformInPlace(LayoutNode point) {
        int outX = Frame.mul(this.right, point.right) + this.originX;
        if (this.left != 0) {
            outX += Frame.mul(this.left, point.top);
        }

        int outY = Frame.mul(this.scale, point.top) + this.bottom;
        if (this.top != 0) {
            outY += Frame.mul(this.top, point.right);
        }

        point.right = outX;
        point.top = outY;
    }

    // Applies only the linear part of the matrix, without translation.
    private void applyTransform(LayoutNode scratch) {
        int outX = Frame.mul(this.right, scratch.right);
        if (this.left != 0) {
            outX += Frame.mul(this.left, scratch.top);
        }

        int outY = Frame.mul(this.scale, scratch.top);
        if (this.top != 0) {
            outY += Frame.mul(this.top, scratch.right);
        }

        scratch.right = outX;
        scratch.top = outY;
    }
}
