package unnamed;

/**
 * A form control of a page, shown as the page sets it: a field with its text, a list with its
 * selected option, a button with its label, or a check box or radio button, checked or not. A
 * select that takes several options shows each option as a check box.
 */
public final class InputItem extends Widget {
    private final XmlNode element;
    /** 0 a field or list, 1 a button, 2 a check box, 3 a radio button. */
    private final int kind;
    private final boolean checked;
    private final String label;

    public InputItem(HtmlDocument document, XmlNode element) {
        this.element = element;
        String type = element.getAttribute("type");
        type = type == null ? element.tagName : type.toLowerCase();
        String value = TextUtil.nullToEmpty(element.getAttribute("value"));
        kind = type.equals("radio") ? 3 : type.equals("checkbox") || type.equals("option") ? 2
                : type.equals("submit") || type.equals("reset") || type.equals("button") ? 1 : 0;
        checked = element.isTrueAttribute(type.equals("option") ? "selected" : "checked");
        if (type.equals("option") || type.equals("textarea")) {
            label = element.getText().trim();
        } else if (type.equals("select")) {
            label = selectedOption(element);
        } else if (type.equals("password")) {
            label = TextUtil.padRight("", value.length(), '*');
        } else {
            label = kind < 2 ? value : "";
        }
        TextRenderer font = element.style.getTextRenderer();
        height = font.getHeight2() + 4;
        width = kind < 2 ? Math.max(font.stringWidth(label), kind == 0 ? 8 * font.charWidth('0') : 0) + 8
                : height + font.stringWidth(label);
    }

    /**
     * The text of the select's option marked selected, or else of its first option.
     */
    private static String selectedOption(XmlNode select) {
        String text = "";
        boolean first = true;
        for (int i = 0; i < select.childCount(); i++) {
            if (select.childType(i) == 1 && (first || select.childAt(i).isTrueAttribute("selected"))) {
                text = select.childAt(i).getText().trim();
                first = false;
            }
        }
        return text;
    }

    public final void paintContent(Canvas2 canvas, int x, int y) {
        TextRenderer font = element.style.getTextRenderer();
        if (kind < 2) {
            canvas.setColor(kind == 1 ? 0xFFE0E0E0 : 0xFFFFFFFF);
            canvas.fillRect(x, y, width - 1, height - 1);
            canvas.setColor(0xFF808080);
            canvas.drawRect(x, y, width - 1, height - 1);
            font.drawString(canvas, label, x + 4, y + 2);
        } else {
            int size = height - 4;
            int arc = kind == 3 ? size : 0;
            canvas.setColor(0xFFFFFFFF);
            canvas.fillRoundRect(x, y + 2, size, size, arc, arc);
            canvas.setColor(0xFF808080);
            canvas.drawRoundRect(x, y + 2, size, size, arc, arc);
            if (checked) {
                canvas.setColor(element.style.getProperty(1));
                canvas.fillRoundRect(x + 3, y + 5, size - 5, size - 5, arc, arc);
            }
            font.drawString(canvas, label, x + height, y + 2);
        }
    }
}
