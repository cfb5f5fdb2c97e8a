/*
 * Multi-role text object: depending on the constructor it measures and draws text through a
 * TextRenderer and a GlyphStrip, merges two glyph strips with a fallback, waits on itself before
 * waking the app, or forwards command presses to a ValueCallback. Each constructor sets only the
 * fields its role uses, so a method from another role meets null fields. The text, owner and slot
 * fields are open state; attachTo moves an owner's hotkey slot to another element.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class TextElement implements Runnable, CommandListener, GlyphStrip, TextRenderer {
    private static final int[] scratch = new int[2];
    private GlyphStrip primaryFont;
    private App app;
    private ValueCallback listener;
    private GlyphStrip fallbackFont;
    private TextRenderer font;

    public static int DEFAULT_SLOT = -1;

    public String text;
    public CellCache owner;
    public int slot;

    public final void resetSlot() {
        // DEFAULT_SLOT is -1 unless reassigned, since the field is not final.
        slot = DEFAULT_SLOT;
        owner = null;
    }

    public TextElement() {
        text = "";
        slot = DEFAULT_SLOT;
    }

    @Override
    public void run() {
        try {
            synchronized (this) {
                // Waits up to 30 seconds on this object's monitor; a notify on it ends the wait
                // sooner, and onWakeUp runs once the wait returns. An interrupt skips onWakeUp,
                // and that or an IOException ends the thread quietly.
                wait(30000);
                app.onWakeUp();
            }
        } catch (InterruptedException | IOException ex) {
        }
    }

    @Override
    public int stringWidth(String text) {
        // The static scratch array is shared by all instances, so the lock lets only one
        // measurement use it at a time; drawLine gets no canvas here and the width is read from
        // scratch[0].
        synchronized (scratch) {
            TextWrapper.drawLine(null, font, text, 0, 0, scratch, primaryFont);
            return scratch[0];
        }
    }

    @Override
    public int getGlyphHeight(char c) {
        // The primary strip wins whenever it has the glyph; only glyphs it lacks are looked up in
        // the fallback.
        if(primaryFont.hasGlyph(c)) {
            return primaryFont.getGlyphHeight(c);
        } else {
            return fallbackFont.getGlyphHeight(c);
        }
    }

    @Override
    public int getGlyphWidth(char c) {
        if(primaryFont.hasGlyph(c)) {
            return primaryFont.getGlyphWidth(c);
        } else {
            return fallbackFont.getGlyphWidth(c);
        }
    }

    @Override
    public boolean hasGlyph(char c) {
        return primaryFont.hasGlyph(c) || fallbackFont.hasGlyph(c);
    }

    @Override
    public boolean drawGlyph(char c, Canvas2 graphics, int x, int y) {
        // The fallback draws only when the primary's drawGlyph returns false, because || stops at
        // the first true.
        return primaryFont.drawGlyph(c, graphics, x, y) || fallbackFont.drawGlyph(c, graphics, x, y);
    }

    /**
     * Moves the hotkey slot to target, but only while active. In this class isActive is
     * always false. Owner and slot are read before clearHotkey runs.
     */
    public final void attachTo(TextElement target) {
        if (isActive()) {
            CellCache cellCache = owner;
            int oldSlot = slot;
            owner.clearHotkey(slot);
            cellCache.setHotkey(target, oldSlot);
        }
    }

    @Override
    public void commandAction(Command command, Displayable displayable) {
        // A null lookup means the command is not forwarded; a match is looked up again for the
        // call.
        if (GameCanvas.lookupKey(command) != null) {
            listener.onResult(GameCanvas.lookupKey(command), displayable);
        }
    }

    @Override
    public int charWidth(char ch) {
        // Character 1 is given zero width.
        return ch != 1 ? font.charWidth(ch) : 0;
    }

    @Override
    public void setStyle(int style) {
        font.setStyle(style);
    }

    public final void setSlot(int newSlot, CellCache newOwner) {
        slot = newSlot;
        owner = newOwner;
    }

    public TextElement(GlyphStrip primaryFont, GlyphStrip fallbackFont) {
        this.primaryFont = primaryFont;
        this.fallbackFont = fallbackFont;
    }

    public TextElement(TextRenderer font, GlyphStrip primaryFont) {
        this.font = font;
        this.primaryFont = primaryFont;
    }

    public TextElement(App listener) {
        app = listener;
    }

    public TextElement(ValueCallback listener) {
        this.listener = listener;
    }

    public void setText(String newValue) {
        text = newValue;
    }

    public void drawString(Canvas2 graphics, String text, int x, int y) {
        TextWrapper.drawLine(graphics, font, text, x, y, null, primaryFont);
    }

    public int substringWidth(String num, int fromIndex, int toIndex) {
        // The third argument is used as a length: substringWidth("abcdef", 1, 3) measures "bcd".
        return stringWidth(num.substring(fromIndex, fromIndex + toIndex));
    }

    public boolean isActive() {
        return false;
    }

    public String getDisplayText() {
        // String 212 is returned while inactive, which in this class is every call.
        return !isActive() ? App.getString(212) : App.getString(62);
    }

    public String getTextOrEmpty() {
        return text == null ? "" : text;
    }

    public int getHeight2() {
        return font.getHeight2();
    }

    public int getBaseline() {
        return font.getBaseline();
    }

    public final String getTypeCode() {
        // Picks a code from the runtime type; any other type gets an empty string.
        if(this instanceof Placemark) return "p";
        if(this instanceof Directions) return "dd";
        if(this instanceof TransitDirections) return "dt";
        return "";
    }
}
