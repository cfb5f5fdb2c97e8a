package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class TextWrapper {
	static {
		new Hashtable(32);
	}

	public static String truncateText(String text, TextRenderer font, int maxWidth, String suffix) {
		if (font.stringWidth(text) > maxWidth) {
			int end;
			int wantWidth = maxWidth - font.stringWidth(suffix);
			if (wantWidth <= 0) {
				end = 0;
			} else {
				end = text.length();
				int textWidth = font.stringWidth(text);
				if (textWidth > wantWidth) {
					if (textWidth > wantWidth * 2) {
						for (int i = 0; i < end; ++i) {
							int width = font.substringWidth(text, 0, i);
							if (width < wantWidth) continue;
							if (width != wantWidth) {
								--i;
							}
							end = i;
							break;
						}
					} else {
						while (end > 0 && font.substringWidth(text, 0, end) > wantWidth) {
							--end;
						}
					}
				}
			}
			while (end > 0 && TextUtil.isWhitespace(text.charAt(end - 1))) {
				--end;
			}
			return new StringBuffer().append(text.substring(0, end)).append(suffix).toString();
		}
		return text;
	}

	private static boolean isSpace(char c) {
		switch (c) {
			case ' ': {
				return true;
			}
		}
		return false;
	}

	public static String[] wrapText(TextRenderer font, String text, int width, int maxLines, GlyphStrip glyphs) {
		if (glyphs != null) {
			return TextWrapper.splitText(font, text, width, maxLines, glyphs, false);
		}
		return new String[0];
	}

	public static int[] measureChars(TextRenderer font, String text, GlyphStrip glyphs) {
		int len = text.length();
		int[] x = new int[len + 1];
		int totalX = 0;
		int i = 1;
		while (i <= len) {
			char c = text.charAt(i - 1);
			if (c == '\u0001') {
				if (i < len) {
					if (glyphs != null) {
						x[i] = glyphs.getGlyphWidth(text.charAt(i));
					} else {
						x[i] = font.stringWidth(text.substring(i - 1, i + 1));
					}
					totalX+=x[i];
					x[++i] = 0;
				} else {
					x[i] = 0;
				}
			} else {
				totalX+=(x[i] = font.charWidth(c));
			}
			++i;
		}
		x[0] = totalX;
		return x;
	}

	public static int[] drawLines(Canvas2 g, TextRenderer font, String[] lines, int x, int y, GlyphStrip glyphs) {
		int y2 = 0;
		int minX = 0;
		int[] xy = new int[2];
		for (int i = 0; i < lines.length; ++i) {
			TextWrapper.drawLine(g, font, lines[i], x, y + y2, xy, glyphs);
			minX = Math.max(minX, xy[0]);
			y2+=xy[1];
		}
		xy[0] = minX;
		xy[1] = y2;
		return xy;
	}

	public static void drawLine(Canvas2 g, TextRenderer font, String str, int x, int y, int[] xy, GlyphStrip glyphs) {
		int offset = 0;
		int height = font.getHeight2();
		int strLength = str.length();
		int x2 = 0;
		if (g != null) {
			g.setFont(font);
		}
		// character 1 followed by a glyph code marks an inline glyph
		while (true) {
			int marker = str.indexOf(1, offset);
			if (marker < 0) {
				break;
			}
			String part = str.substring(offset, marker);
			if (g != null) {
				g.drawText(part, x + x2, y);
			}
			x2+=font.stringWidth(part);
			if (marker + 1 < strLength) {
				char c = str.charAt(marker + 1);
				if (glyphs.hasGlyph(c)) {
					height = Math.max(height, glyphs.getGlyphHeight(c));
					if (g != null) {
						glyphs.drawGlyph(c, g, x + x2, y + (height - glyphs.getGlyphHeight(c)) / 2);
					}
					x2+=glyphs.getGlyphWidth(c);
				}
			}
			offset = marker + 2;
		}
		if (offset < strLength) {
			if (offset != 0) {
				str = str.substring(offset);
			}
			if (g != null) {
				g.drawText(str, x + x2, y);
			}
			if (xy != null) {
				x2+=font.stringWidth(str);
			}
		}
		if (xy != null) {
			xy[0] = x2;
			xy[1] = height;
		}
	}

	public static String[] splitText(TextRenderer font, String text, int maxWidth, int maxLines, GlyphStrip glyphs, boolean includeNewlines) {
		if (font == null || text == null || maxWidth <= 0 || text.length() == 0) {
			return new String[0];
		}
		if (maxLines <= 0) {
			maxLines = Integer.MAX_VALUE;
		}
		int[] x = TextWrapper.measureChars(font, text, glyphs);
		if (!includeNewlines && x[0] <= maxWidth) {
			return new String[]{text};
		}
		Vector<String> lines = new Vector<String>();
		boolean wordBreakFound = false;
		int end = text.length();
		for (int i = 1; i < text.length(); ++i) {
			if (!App.isBreakBetween(text.charAt(i - 1), text.charAt(i))) continue;
			wordBreakFound = true;
			break;
		}
		if (includeNewlines || wordBreakFound && lines.size() <= maxLines) {
			int lineStart = 0;
			int i = 1;
			while (i < x.length) {
				int width = 0;
				boolean breakHere = false;
				while (i < x.length && (width + x[i] <= maxWidth || i - 1 == lineStart)) {
					if (includeNewlines && text.charAt(i - 1) == '\n') {
						++i;
						breakHere = true;
						break;
					}
					width+=x[i];
					++i;
				}
				int lineEnd = i - 1;
				int cut = breakHere && lineEnd > lineStart ? lineEnd - 1 : lineEnd;
				String line = text.substring(lineStart, cut);
				while (lineEnd < end && TextWrapper.isSpace(text.charAt(lineEnd))) {
					++lineEnd;
				}
				if (!breakHere && lineEnd == i - 1 && i < x.length) {
					char c = text.charAt(lineEnd);
					int breakPos;
					if (App.isBreakBetween(line.charAt(line.length() - 1), c)) {
						breakPos = line.length();
					} else {
						breakPos = -1;
						for (int j = line.length() - 1; j >= 1; --j) {
							if (App.isBreakBetween(line.charAt(j - 1), line.charAt(j))) {
								breakPos = j;
								break;
							}
						}
					}
					if (breakPos >= 0) {
						lineEnd = lineStart + breakPos;
						line = text.substring(lineStart, lineEnd);
					}
				}
				while (line.length() > 0 && TextWrapper.isSpace(line.charAt(line.length() - 1))) {
					line = line.substring(0, line.length() - 1);
				}
				i = lineEnd + 1;
				lines.addElement(line);
				lineStart = lineEnd;
			}
		}
		if (!includeNewlines && (!wordBreakFound || lines.size() > maxLines)) {
			int lineStart = 0;
			lines.removeAllElements();
			for (int i = 1; i < x.length; i = lineStart + 1) {
				int width = 0;
				while (i < x.length && (width + x[i] <= maxWidth || i - 1 == lineStart)) {
					width+=x[i];
					++i;
				}
				int lineEnd = i - 1;
				String line = text.substring(lineStart, lineEnd);
				lineStart = lineEnd;
				while (lineStart < end && TextWrapper.isSpace(text.charAt(lineStart))) {
					++lineStart;
				}
				lines.addElement(line);
			}
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}
}
