package unnamed;

/**
 * The 16.16 fixed-point maths of the shape renderer, and its render state: the state that
 * LayoutNode.commitFrame sets before drawPath rasterizes a path into the pixel buffer given to
 * resize. Paths are in 1/256 px; current maps them to the buffer, mask is the fill paint and
 * clipRegion the stroke paint (colour nodes holding ARGB in originX), left the stroke width and
 * pixels, when set, the dash pattern (on and off lengths, from offsetX on), all in 1/256 px.
 */
public final class Frame {
    public LayoutNode current;
    public LayoutNode mask;
    public LayoutNode clipRegion;
    public LayoutNode dirtyRect;
    public LayoutNode previousDirty;
    public LayoutNode cache;
    public LayoutNode source;
    public LayoutNode bounds;
    public LayoutNode background;
    public LayoutNode fill;
    public boolean cached;
    public boolean enabled;
    public int[] pixels;
    public int top;
    public int left;
    public int bottom;
    public int originX;
    public int offsetX;
    public int scale;
    public int mode;
    public int tileSize;
    private LayoutNode buffer;
    private int[] edges = new int[64];
    private int edgeCount;

    public static int mul(int a, int b) {
        return (int) ((long) a * b >> 16);
    }

    public static int div(int a, int b) {
        return (int) (((long) a << 16) / b);
    }

    public static int abs(int a) {
        return a < 0 ? -a : a;
    }

    public static int min(int a, int b) {
        return a < b ? a : b;
    }

    public static int max(int a, int b) {
        return a > b ? a : b;
    }

    /**
     * The length of (a, b), in their unit.
     */
    public static int hypot(int a, int b) {
        long square = (long) a * a + (long) b * b;
        long root = (long) Math.sqrt(square);
        return (int) root;
    }

    /**
     * Maps a width through the matrix's linear part: out.right and out.top are the x and y extents
     * of a width-sized square, in 16.16 pixels.
     */
    public static void apply(LayoutNode out, int width, LayoutNode matrix) {
        out.right = (mul(abs(matrix.right), width) + mul(abs(matrix.left), width)) << 8;
        out.top = (mul(abs(matrix.scale), width) + mul(abs(matrix.top), width)) << 8;
    }

    /**
     * The pixel buffer drawn into: left is its width, top its height.
     */
    public void resize(LayoutNode target) {
        buffer = target;
        cache = null;
    }

    /**
     * Adds a rectangle, in pixels, to the area that drawing may change.
     */
    public void add(LayoutNode rect) {
        if (cache == null) {
            cache = new LayoutNode(rect);
        } else {
            cache.unionWith(rect);
        }
    }

    /**
     * Fills the path with fill through the source matrix, within bounds.
     */
    public void render(ShapePath path) {
        current = source;
        mask = fill;
        clipRegion = background;
        dirtyRect = bounds;
        pixels = null;
        left = 0;
        drawPath(path);
    }

    /**
     * Fills the path with the mask paint, then strokes it with the clipRegion paint.
     */
    public void drawPath(ShapePath path) {
        if (path == null || buffer == null) {
            return;
        }
        int[][] lines = flatten(path);
        if (mask != null && (mask.originX >>> 24) != 0) {
            edgeCount = 0;
            for (int i = 0; i < lines.length; i++) {
                int[] line = lines[i];
                for (int j = 2; j < line.length; j += 2) {
                    addEdge(line[j - 2], line[j - 1], line[j], line[j + 1]);
                }
                if (line.length > 2) {
                    addEdge(line[line.length - 2], line[line.length - 1], line[0], line[1]);
                }
            }
            fillEdges(mask);
        }
        if (clipRegion != null && (clipRegion.originX >>> 24) != 0 && left > 0) {
            LayoutNode extent = new LayoutNode(0);
            apply(extent, left, current);
            int half = max(max(extent.right, extent.top) >> 9, 64);
            edgeCount = 0;
            for (int i = 0; i < lines.length; i++) {
                strokeLine(lines[i], half);
            }
            fillEdges(clipRegion);
        }
    }

    /**
     * The path's subpaths as x, y pairs in 1/256 px of the buffer; curves become eight lines.
     */
    private int[][] flatten(ShapePath path) {
        java.util.Vector lines = new java.util.Vector();
        int[] line = new int[16];
        int length = 0;
        LayoutNode point = new LayoutNode(0);
        for (int i = 0; i < path.pointCount; i++) {
            byte command = path.commands[i];
            if (command == 1 || command == 5) {
                if (length > 2) {
                    lines.addElement(copy(line, length));
                }
                length = 0;
            }
            if (command == 1 || command == 2) {
                point.right = path.xs[i];
                point.top = path.ys[i];
                current.transformInPlace(point);
                line = grow(line, length + 2);
                line[length++] = point.right;
                line[length++] = point.top;
            } else if (command == 4 && i + 2 < path.pointCount && length >= 2) {
                int x0 = line[length - 2];
                int y0 = line[length - 1];
                int[] c = new int[6];
                for (int k = 0; k < 3; k++) {
                    point.right = path.xs[i + k];
                    point.top = path.ys[i + k];
                    current.transformInPlace(point);
                    c[k * 2] = point.right;
                    c[k * 2 + 1] = point.top;
                }
                for (int t = 1; t <= 8; t++) {
                    int s = 8 - t;
                    line = grow(line, length + 2);
                    line[length++] = (int) (((long) s * s * s * x0 + 3L * s * s * t * c[0] + 3L * s * t * t * c[2] + (long) t * t * t * c[4]) / 512);
                    line[length++] = (int) (((long) s * s * s * y0 + 3L * s * s * t * c[1] + 3L * s * t * t * c[3] + (long) t * t * t * c[5]) / 512);
                }
                i += 2;
            }
        }
        if (length > 2) {
            lines.addElement(copy(line, length));
        }
        int[][] result = new int[lines.size()][];
        lines.copyInto(result);
        return result;
    }

    private static int[] grow(int[] array, int size) {
        if (size <= array.length) {
            return array;
        }
        int[] grown = new int[size * 2];
        System.arraycopy(array, 0, grown, 0, array.length);
        return grown;
    }

    private static int[] copy(int[] array, int length) {
        int[] result = new int[length];
        System.arraycopy(array, 0, result, 0, length);
        return result;
    }

    /**
     * Adds the outline of a thick line: a box of half-width half around each dashed-on piece of
     * each segment, and a square at each joint, all wound the same way.
     */
    private void strokeLine(int[] line, int half) {
        int dash = 0;
        int remaining = Integer.MAX_VALUE;
        if (pixels != null) {
            remaining = pixels[0];
            int skip = offsetX;
            while (skip >= remaining) {
                skip -= remaining;
                dash = (dash + 1) % pixels.length;
                remaining = pixels[dash];
            }
            remaining -= skip;
        }
        for (int j = 2; j < line.length; j += 2) {
            int x0 = line[j - 2];
            int y0 = line[j - 1];
            int dx = line[j] - x0;
            int dy = line[j + 1] - y0;
            int length = hypot(dx, dy);
            if (length == 0) {
                continue;
            }
            for (int done = 0; done < length;) {
                int step = min(remaining, length - done);
                if (dash % 2 == 0) {
                    int ax = x0 + (int) ((long) dx * done / length);
                    int ay = y0 + (int) ((long) dy * done / length);
                    int bx = x0 + (int) ((long) dx * (done + step) / length);
                    int by = y0 + (int) ((long) dy * (done + step) / length);
                    int nx = (int) ((long) -dy * half / length);
                    int ny = (int) ((long) dx * half / length);
                    addBox(ax + nx, ay + ny, bx + nx, by + ny, bx - nx, by - ny, ax - nx, ay - ny);
                    addBox(bx - half, by + half, bx + half, by + half, bx + half, by - half, bx - half, by - half);
                }
                done += step;
                remaining -= step;
                if (remaining == 0 && pixels != null) {
                    dash = (dash + 1) % pixels.length;
                    remaining = pixels[dash];
                }
            }
        }
        if (pixels == null) {
            addBox(line[0] - half, line[1] + half, line[0] + half, line[1] + half, line[0] + half, line[1] - half,
                    line[0] - half, line[1] - half);
        }
    }

    private void addBox(int x0, int y0, int x1, int y1, int x2, int y2, int x3, int y3) {
        addEdge(x0, y0, x1, y1);
        addEdge(x1, y1, x2, y2);
        addEdge(x2, y2, x3, y3);
        addEdge(x3, y3, x0, y0);
    }

    private void addEdge(int x0, int y0, int x1, int y1) {
        if (y0 != y1) {
            edges = grow(edges, edgeCount * 4 + 4);
            edges[edgeCount * 4] = x0;
            edges[edgeCount * 4 + 1] = y0;
            edges[edgeCount * 4 + 2] = x1;
            edges[edgeCount * 4 + 3] = y1;
            edgeCount++;
        }
    }

    /**
     * Fills the inside of the edges (non-zero winding) row by row, sampling each pixel at its
     * centre, within the buffer, the area given to add and the dirty rectangle.
     */
    private void fillEdges(LayoutNode paint) {
        int width = buffer.left;
        int x0 = 0;
        int y0 = 0;
        int x1 = width;
        int y1 = buffer.top;
        LayoutNode[] clips = { cache, dirtyRect };
        for (int i = 0; i < clips.length; i++) {
            if (clips[i] != null && !clips[i].isEmpty()) {
                x0 = max(x0, clips[i].left);
                y0 = max(y0, clips[i].top);
                x1 = min(x1, clips[i].right);
                y1 = min(y1, clips[i].bottom);
            }
        }
        int[] xs = new int[edgeCount];
        int[] winds = new int[edgeCount];
        for (int row = y0; row < y1; row++) {
            int y = (row << 8) + 128;
            int count = 0;
            for (int e = 0; e < edgeCount; e++) {
                int ey0 = edges[e * 4 + 1];
                int ey1 = edges[e * 4 + 3];
                if ((ey0 <= y && y < ey1) || (ey1 <= y && y < ey0)) {
                    int ex0 = edges[e * 4];
                    int x = ex0 + (int) ((long) (edges[e * 4 + 2] - ex0) * (y - ey0) / (ey1 - ey0));
                    int k = count++;
                    for (; k > 0 && xs[k - 1] > x; k--) {
                        xs[k] = xs[k - 1];
                        winds[k] = winds[k - 1];
                    }
                    xs[k] = x;
                    winds[k] = ey1 > ey0 ? 1 : -1;
                }
            }
            buffer.right = row * width;
            int winding = 0;
            for (int k = 0; k < count - 1; k++) {
                winding += winds[k];
                if (winding != 0) {
                    int from = max(x0, (xs[k] + 128) >> 8);
                    int to = min(x1, (xs[k + 1] + 128) >> 8);
                    if (from < to) {
                        buffer.blitRow(paint, 255, from, to, row);
                    }
                }
            }
        }
    }
}
