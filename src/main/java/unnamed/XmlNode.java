/*
 * Element node of a small HTML/XML tree; its children are child nodes and text strings in one
 * ordered list. childType tells the two apart (1 for a node, 2 for text), and the typed accessors,
 * findChild and getText use it. Attributes are strings in a table, with helpers for true/false and
 * integer values. Links come from an href attribute, which follow can inherit from ancestors and
 * hands to the owning document's navigate.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class XmlNode {
    private HtmlDocument owner;
    private Hashtable attributes = new Hashtable();
    /**
     * Holds both XmlNode and String entries, in document order.
     */
    private Vector children = new Vector();
    public String tagName;
    public boolean focused;
    public Style style;
    public XmlNode parent;

    /**
     * Casts without checking, so call childType first: a text index throws ClassCastException
     * here, as does a node index in textAt.
     */
    public final XmlNode childAt(int index) {
        return (XmlNode)children.elementAt(index);
    }

    public final String textAt(int index) {
        return (String)children.elementAt(index);
    }

    public final String getAttribute(String name) {
        return (String)attributes.get(name);
    }

    public final void addChild(XmlNode childNode) {
        children.addElement(childNode);
        childNode.parent = this;
    }

    public final void addText(String text) {
        children.addElement(text);
    }

    public final void removeChildAt(int index) {
        children.removeElementAt(index);
    }

    public final int childCount() {
        return children.size();
    }

    /**
     * Anything that is not an XmlNode counts as text (2).
     */
    public final int childType(int index) {
        if (!(children.elementAt(index) instanceof XmlNode))
            return 2;
        return 1;
    }

    /**
     * A missing attribute is false, as is "false" or "0" after trimming and lowercasing; any other
     * value counts as true.
     */
    public final boolean isTrueAttribute(String name) {
        String value = getAttribute(name);
        if(value != null) {
            if("false".equals(value.trim().toLowerCase()))
                return false;
            if("0".equals(value.trim().toLowerCase()))
                return false;
            return true;
        }
        return false;
    }

    /**
     * Starts at the parent, so the node's own tag is never matched.
     */
    public final boolean hasAncestor(String tagName) {
        XmlNode current = parent;
        while(current != null) {
            if(current.tagName.equals(tagName))
                return true;
            current = current.parent;
        }
        return false;
    }

    /**
     * Only direct children are searched, and the first element with the tag wins; null if none.
     */
    public final XmlNode findChild(String tagName) {
        for(int i = 0; i < childCount(); i++)
            if(childType(i) == 1) {
                XmlNode child = childAt(i);
                if(child.tagName.equals(tagName))
                    return child;
            }
        return null;
    }

    /**
     * Joins only the direct text children; text inside child elements is not included.
     */
    public final String getText() {
        StringBuffer content = new StringBuffer();
        for(int i = 0; i < childCount(); i++)
            if(childType(i) == 2)
                content.append(textAt(i));
        return content.toString();
    }

    /**
     * A null value removes the attribute; Hashtable cannot hold null values.
     */
    public final void setAttribute(String name, String value) {
        if(value == null) {
            attributes.remove(name);
            return;
        }
        attributes.put(name, value);
    }

    /**
     * Returns 0 both when the attribute is missing and when it is not a decimal integer.
     */
    public final int getIntAttribute(String name) {
        String value = getAttribute(name);
        if(value != null) {
            try {
                return Integer.parseInt(value);
            }
            catch (NumberFormatException ex) {
            }
        }
        return 0;
    }

    public final boolean hasHref() {
        if(resolveHref(false) != null) {
            return true;
        }
        return false;
    }

    /**
     * With followParent, the nearest ancestor href is used; hasHref passes false, so it checks
     * only this node.
     */
    private String resolveHref(boolean followParent) {
        String href = getAttribute("href"); //$NON-NLS-1$
        if(href == null) {
            if(followParent && parent != null) {
                return parent.resolveHref(true);
            }
            return null;
        }
        return href;
    }

    /**
     * href may be null when no node up the chain has one; it is passed on to navigate as is.
     */
    public final void follow() {
        String href = resolveHref(true);
        owner.navigate(href);
    }

    /**
     * Sets parent, but does not add this node to the parent's children; addChild does that.
     */
    public XmlNode(HtmlDocument owner, XmlNode parent, String tagName) {
        this.owner = owner;
        this.parent = parent;
        this.tagName = tagName;
    }
}
