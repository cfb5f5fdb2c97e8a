/*
 * Parses an HTML stream leniently into an XmlNode tree, then turns that tree into layout boxes
 * rooted at this document. load runs the steps in a fixed order: parseChildren builds the nodes,
 * closing some elements implicitly and collapsing whitespace; a body is ensured; the head's
 * stylesheets, styles and base are read; styles are applied; buildNode creates boxes, images and
 * input items; and the document is laid out at its width. Stylesheets, images and link targets are
 * requested through listener.loadResource with kinds 3, 2 and 1. putResource receives the results
 * later and shares the images and pendingImages tables with buildNode. navigate uses the
 * namedElements table that building fills, and resolveUrl joins relative URLs to baseUrl.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public final class HtmlDocument extends TableCellBox {

    /**
     * Lists of opening tags that implicitly close the element being parsed, chosen in
     * parseChildren by that element's tag. Entries are lowercase because tags are lowercased
     * before lookup.
     */
    private static final String[] listTags;
    private static final String[] cellTags;
    private static final String[] rowTags;
    /**
     * Also marks the tags after which leading whitespace is dropped.
     */
    public static final String[] blockTags;
    /**
     * Tags that never get children parsed: the event after them belongs to their parent.
     */
    private static String[] voidTags;
    /**
     * Collects CSS rules from style elements and fetched stylesheets; applyStyles then sets each
     * node's style, which buildNode reads.
     */
    private Draw styleParser = new Draw();
    /**
     * Every resource handed to putResource, keyed by the URL it was requested with. buildNode
     * reuses an IconImage found here instead of requesting it again.
     */
    private Hashtable images = new Hashtable();
    /**
     * Resolved URL to the Vector of ImageItem2 still waiting for that image.
     */
    private Hashtable pendingImages = new Hashtable();
    /**
     * Prefix for resolveUrl; a head base element with an href replaces it.
     */
    private String baseUrl;
    /**
     * Maps an id, or else a name, to the box where that element's content starts; navigate looks
     * up "#" fragments here.
     */
    private Hashtable namedElements = new Hashtable();
    public SearchResultScreen listener;

    /**
     * Starts with no element; load sets element to the body node before building.
     */
    public HtmlDocument(int width, SearchResultScreen listener, String baseUrl) {
        super(null);
        setWidth(width);
        this.listener = listener;
        this.baseUrl = baseUrl;
    }

    public final HtmlDocument load(InputStream inputstream) throws IOException {
        System.currentTimeMillis();
        XmlNode element;
        try {
            // Synthetic root with an empty tag name that collects every top-level node. Its tag
            // matches no implicit-closing list, so nothing closes it implicitly.
            XmlNode rootElement = new XmlNode(this, null, "");
            Draw pullParser = new Draw(false);
            pullParser.parse(inputstream, null);
            pullParser.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
            pullParser.defineEntity("nbsp", "\u00A0");
            pullParser.defineEntity("copy", "(C)");
            parseChildren(rootElement, pullParser, false);
            // A detached html node stands in when the page has none, so the body search and body
            // creation below still have a parent.
            element = rootElement.findChild("html");
            if (element == null) {
                element = new XmlNode(this, null, "html");
            }
            // When body is missing, one is made and the children and text of the page's html
            // element but its head, or else of the root but an html element (never nested inside
            // body), move into it.
            this.element = element.findChild("body");
            if (this.element == null) {
                XmlNode source = element.parent == rootElement ? element : rootElement;
                this.element = new XmlNode(this, element, "body");
                element.addChild(this.element);
                // Type 1 entries are child elements and type 2 entries are text runs; other types
                // are skipped.
                for (int i1 = 0; i1 < source.childCount(); i1++) {
                    switch (source.childType(i1)) {
                        case 1:
                            XmlNode child = source.childAt(i1);
                            if (!child.tagName.equals(source == rootElement ? "html" : "head") && child != this.element) {
                                this.element.addChild(child);
                            }
                            break;
                        case 2:
                            this.element.addText(source.textAt(i1));
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (NestedException e) {
            e.printStackTrace();
            throw new IOException(e.toString());
        }
        System.currentTimeMillis();
        XmlNode head = element.findChild("head");
        if (head != null) {
            for (int j = 0; j < head.childCount(); j++) {
                if (head.childType(j) == 1) {
                    XmlNode child = head.childAt(j);
                    String tag = child.tagName;
                    if ("title".equals(tag)) {
                        child.getText();
                    } else if ("link".equals(tag)) {
                        // The stylesheet comes back through putResource as a String and is parsed
                        // there.
                        if ("stylesheet".equals(child.getAttribute("rel")) || "text/css".equals(child.getAttribute("type"))) {
                            if (isMediaMatch(child.getAttribute("media"))) {
                                listener.loadResource(this, resolveUrl(child.getAttribute("href")), 3);
                            }
                        }
                    } else if ("style".equals(tag)) {
                        if (isMediaMatch(child.getAttribute("media"))) {
                            styleParser.parseStyle(child.getText());
                        }
                    } else if ("base".equals(tag)) {
                        // Links earlier in the head have already been resolved against the
                        // previous baseUrl; only later ones use this value.
                        String href = child.getAttribute("href");
                        if (href != null) {
                            baseUrl = href;
                        }
                    }
                }
            }
        }
        System.currentTimeMillis();
        // Must run before buildNode, which decides on boxes from style property 2.
        styleParser.applyStyles(this.element);
        System.currentTimeMillis();
        buildNode(this.element, this, true, false);
        System.currentTimeMillis();
        layout(width);
        System.currentTimeMillis();

        return this;
    }

    /**
     * Adds the boxes for element and its subtree to parent. A pending link mark goes to the first
     * box or text box created inside a linked element, and to no other. The result tells the
     * caller whether the mark it passed in is still unclaimed. An element with its own href claims
     * its own mark, so it hands inLink back unchanged. noTextBoxes is true only for the body,
     * whose content goes straight into this document.
     */
    private boolean buildNode(XmlNode element, TableCellBox parent, boolean noTextBoxes, boolean inLink) {
        boolean ownLink = element.hasHref();
        boolean hasLink = ownLink | inLink;
        Style style = element.style;
        String tagName = element.tagName;
        if (tagName.equals("input")) {
            if (!"hidden".equals(element.getAttribute("type"))) {
                parent.appendChild(new InputItem(this, element));
            }
        } else if ("select".equals(tagName) && !element.isTrueAttribute("multiple")
                || "option".equals(tagName)
                || "textarea".equals(tagName)) {
            parent.appendChild(new InputItem(this, element));
        } else {
            // Unless style property 2 is 101, the element gets its own box, and its content goes
            // into that box.
            if (!noTextBoxes && style.getProperty(2) != 101) {
                TableCellBox box = new TableCellBox(element);
                if (hasLink) {
                    hasLink = false;
                    box.outlined = true;
                }
                parent.appendChild(box);
                parent = box;
            }
            // Position in parent where this element's content begins, used for the namedElements
            // entry.
            int childIndex = parent.getChildCount();
            if (tagName.equals("img")) {
                String src = element.getAttribute("src");
                if (src != null) {
                    String url = resolveUrl(src);
                    Object cached = images.get(url);
                    // A cached image is shown at once; otherwise the item starts empty and
                    // putResource fills it.
                    ImageItem2 imageItem = new ImageItem2(0, 0, cached instanceof IconImage ? (IconImage) cached : null);
                    int imageWidth = element.getIntAttribute("width");
                    int imageHeight = element.getIntAttribute("height");
                    // Only positive width and height attributes size the enclosing box; a missing
                    // attribute leaves it unchanged.
                    if (imageWidth > 0) {
                        parent.setWidth(imageWidth);
                    }
                    if (imageHeight > 0) {
                        parent.setHeight(imageHeight);
                    }
                    parent.appendChild(imageItem);
                    if (cached == null) {
                        // Images still loading are collected per URL and requested only once
                        Vector vector = (Vector) pendingImages.get(url);
                        if (vector == null) {
                            vector = new Vector();
                            pendingImages.put(url, vector);
                        }
                        vector.addElement(imageItem);
                        if (vector.size() == 1) {
                            listener.loadResource(this, url, 2);
                        }
                    }
                }
            } else if (style.getProperty(2) == 105) {
                buildTree(parent, element);
            } else {
                for (int k = 0; k < element.childCount(); k++) {
                    switch (element.childType(k)) {
                        case 1:
                            // Once a child claims the link mark, &= keeps hasLink false for the
                            // later siblings.
                            hasLink &= buildNode(element.childAt(k), parent, false, hasLink);
                            break;
                        case 2:
                            // A text run takes the pending link mark and clears it for the runs
                            // after it.
                            WrapTextBox textBox = new WrapTextBox(element, element.textAt(k), hasLink);
                            hasLink = false;
                            parent.appendChild(textBox);
                            break;
                        default:
                            break;
                    }
                }

            }
            String id = element.getAttribute("id");
            if (id == null) {
                id = element.getAttribute("name");
            }
            if (id != null) {
                // For example, if parent already had 3 children, childIndex is 3. If this element
                // then added none, min(2, 3) picks the child at index 2, the previous sibling. An
                // empty parent maps to the parent itself.
                namedElements.put(id, parent.getChildCount() == 0 ? parent : parent.getChild(Math.min(parent.getChildCount() - 1, childIndex)));
            }
        }
        return ownLink ? inLink : hasLink;
    }

    /**
     * A "#" fragment scrolls the nearest ScrollPanel ancestor to the named box and focuses it; an
     * unknown fragment does nothing. Any other href is resolved and requested as kind 1. A null
     * href is ignored.
     */
    public final void navigate(String href) {
        if (href != null) {
            if (href.startsWith("#")) {
                String id = href.substring(1);
                Widget component = (Widget) namedElements.get(id);
                if (component != null) {
                    for (Widget ancestor = component.parent; ancestor != null; ancestor = ancestor.parent) {
                        if (ancestor instanceof ScrollPanel) {
                            ((ScrollPanel) ancestor).scrollToChild(component);
                            break;
                        }
                    }

                    component.requestFocus();
                }
            } else {
                String resolved = resolveUrl(href.trim());
                listener.loadResource(this, resolved, 1);
            }
        }
    }

    /**
     * A String result is treated as CSS: it is parsed and applied again to the body node. Any
     * other result is set as the IconImage of every item waiting on that URL. Both kinds are
     * cached in images before flush.
     */
    public final void putResource(String s, Object obj) {
        if (obj instanceof String) {
            styleParser.parseStyle((String) obj);
            styleParser.applyStyles(element);
        } else {
            Vector vector = (Vector) pendingImages.get(s);
            if (vector != null) {
                pendingImages.remove(s);
                for (int i = 0; i < vector.size(); i++) {
                    ImageItem2 imageItem = (ImageItem2) vector.elementAt(i);
                    imageItem.setImage((IconImage) obj);
                    imageItem.refresh();
                }

            }
        }
        images.put(s, obj);
        flush();
    }

    public final String resolveUrl(String s) {
        if (s != null) {
            if (s.startsWith("/")) {
                int j = baseUrl.indexOf('/', "https://".length());
                return (new StringBuffer()).append(j == -1 ? baseUrl : baseUrl.substring(0, j)).append(s).toString();
            }
            int k = s.indexOf(':');
            if (k < 3 || k >= 7) {
                return (new StringBuffer()).append(baseUrl).append(s).toString();
            } else {
                return s;
            }
        } else {
            return baseUrl;
        }
    }

    public static boolean isMediaMatch(String s) {
        if (s != null) {
            String[] media = TextUtil.split(s.toLowerCase(), ',');
            // Matches when one of the listed media is a substring of all, handheld or screen:
            // "screen", "hand" and "screen, print" match, "print" does not. A missing media
            // attribute always matches.
            for (int i = 0; i < media.length; i++) {
                // Trimming lets "screen, print" match. An empty entry, as in "print,", matches
                // too, because every string contains the empty string.
                String lower = media[i].trim();
                if ("all".indexOf(lower) != -1 || "handheld".indexOf(lower) != -1 || "screen".indexOf(lower) != -1) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Walks child elements only, skipping text, and builds each child whose style property 2 is
     * 113 with no link mark pending.
     */
    private void buildTree(TableCellBox parent, XmlNode element) {
        for (int j = 0; j < element.childCount(); j++) {
            if (element.childType(j) == 1) {
                XmlNode child = element.childAt(j);
                if (child.style.getProperty(2) != 113) {
                    buildTree(parent, child);
                } else {
                    buildNode(child, parent, false, false);
                }
            }
        }

    }

    /**
     * Reads events into node until its end tag, an ancestor's end tag, a sibling that implicitly
     * closes it, or the end of input. Inside pre, preformatted is set and whitespace is kept as is.
     */
    private void parseChildren(XmlNode node, Draw pullParser, boolean preformatted)
            throws IOException, NestedException {
        String tagName = node.tagName;
        String tags[];
        // tr is closed by another tr. li, dd and dt close each other. td and th are closed by td,
        // th or tr. p, center and any two-letter tag starting with h (h1 to h6, and also hr) are
        // closed by any block tag. Other tags are closed only by end tags.
        if (tagName.equals("tr")) {
            tags = rowTags;
        } else if (!tagName.equals("dd") && !tagName.equals("dt") && !tagName.equals("li")) {
            if (tagName.equals("td") || tagName.equals("th")) {
                tags = cellTags;
            } else if (tagName.equals("p") || tagName.equals("center") || (tagName.length() == 2 && tagName.charAt(0) == 'h')) {
                tags = blockTags;
            } else {
                tags = null;
            }
        } else {
            tags = listTags;
        }
        // True while the text so far ends at a block start or in whitespace, so leading and
        // repeated whitespace is dropped.
        boolean empty = true;
        StringBuffer sb = new StringBuffer();
        do {
            switch (pullParser.eventType) {
                case 1:
                    if (sb.length() > 0) {
                        node.addText(sb.toString());
                    }
                    return;
                case 2:
                    String openTag = pullParser.tag.toLowerCase();
                    // br becomes a newline, and whitespace right after it is dropped.
                    if (openTag.equals("br")) {
                        sb.append("\n");
                        empty = true;
                        pullParser.next();
                    } else if (tags == null || Draw.indexOfTag(tags, openTag) == -1) {

                        XmlNode child = new XmlNode(this, node, openTag);
                        for (int k = 0; k < pullParser.attrCount; k++) {
                            child.setAttribute(pullParser.attrName(k).toLowerCase(), pullParser.attrValue(k));
                        }

                        boolean hidden;
                        // A hidden input neither flushes the pending text nor changes the
                        // whitespace state, so text on both sides of it stays one run.
                        if ("input".equals(openTag)) {
                            hidden = "hidden".equals(child.getAttribute("type"));
                        } else {
                            hidden = false;
                        }
                        if (!hidden) {
                            if (sb.length() > 0) {
                                node.addText(sb.toString());
                                sb.setLength(0);
                            }
                            empty = Draw.indexOfTag(blockTags, openTag) != -1;
                        }
                        pullParser.next();
                        // pre content is parsed with preformatted set, so its whitespace is kept;
                        // void tags get no children.
                        if (!"pre".equals(openTag)) {
                            if (Draw.indexOfTag(voidTags, openTag) == -1) {
                                parseChildren(child, pullParser, preformatted);
                            }
                        } else {
                            parseChildren(child, pullParser, true);
                        }
                        // Script elements are parsed to consume their content but are not
                        // attached.
                        if (!child.tagName.equals("script")) {
                            node.addChild(child);
                        }
                    } else {
                        // A sibling tag implicitly closes this element
                        if (sb.length() > 0) {
                            node.addText(sb.toString());
                        }
                        return;
                    }
                    break;

                // This event's text is appended verbatim, without whitespace collapsing.
                case 5:
                    sb.append(pullParser.getText());
                    pullParser.next();
                    break;

                case 3:
                    String closeTag = pullParser.tag.toLowerCase();
                    // The matching end tag is consumed here. An ancestor's end tag is left for
                    // that ancestor's loop to consume, and a stray end tag is skipped.
                    if (closeTag.equals(tagName)) {
                        pullParser.next();
                        if (sb.length() > 0) {
                            node.addText(sb.toString());
                        }
                        return;
                    } else if (node.hasAncestor(closeTag)) {
                        if (sb.length() > 0) {
                            node.addText(sb.toString());
                        }
                        return;
                    } else {
                        pullParser.next();
                    }
                    break;

                case 4:
                case 6:
                    String text = pullParser.getText();
                    boolean endTag = pullParser.eventType == 3;
                    if (preformatted) {
                        sb.append(text);
                    } else if (text != null) {
                        // Outside pre, carriage returns are dropped and each run of characters at
                        // or below space becomes one space: "a \n b" becomes "a b".
                        int start = sb.length();
                        for (int l = 0; l < text.length(); l++) {
                            char c = text.charAt(l);
                            if (c != '\r') {
                                if (c <= ' ') {
                                    if (empty) {
                                        continue;
                                    }
                                    sb.append(' ');
                                    empty = true;
                                    continue;
                                }
                                sb.append(c);
                                empty = false;
                            }
                        }

                        if (empty && endTag && sb.length() > start) {
                            sb.setLength(sb.length() - 1);
                        }
                    }
                    // After each text event, empty only reflects whether the buffer is still
                    // empty.
                    empty = sb.length() == 0;
                    pullParser.next();
                    break;

                default:
                    pullParser.next();
                    break;
            }
        } while (true);
    }

    static {
        "https://".length();
        // All names are lowercase to match the lowercased tags that parseChildren looks up.
        blockTags = (new String[]{"body", "center", "dd", "dir", "div", "dl", "dt", "hr", "h1", "h2", "h3", "h4", "h5", "h6", "li", "marquee", "menu", "ol", "option", "p", "pre", "table", "td", "th", "tr", "ul", "xmp"});
        voidTags = (new String[]{"area", "base", "basefont", "br", "col", "frame", "hr", "img", "input", "isindex", "link", "meta", "param"});
        listTags = (new String[]{"li", "dd", "dt"});
        cellTags = (new String[]{"td", "th", "tr"});
        rowTags = (new String[]{"tr"});
    }
}
