package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * A placemark: a geometry with a label, address lines and optional route
 * information, backed by a protocol buffer message.
 */
public final class Placemark extends TextElement implements ByteProvider {

	/**
	 * The geometry of the placemark.
	 */
	public final ItemSource geometry;

	/**
	 * Icon for the location.
	 */
	public IconImage icon;

	/**
	 * The placemark mode.
	 */
	public byte mode;

	/**
	 * Set of boolean flags.
	 */
	private Hashtable flags;

	/**
	 * Protocol buffer message for the location.
	 */
	public ProtoMessage proto;

	private static final char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	/**
	 * Returns whether the {@link Placemark} has the given boolean flag.
	 *
	 * @param flag the flag to test.
	 * @return true, if the flag is present.
	 */
	public boolean hasFlag(final short flag) {
		return (flags != null && flags.containsKey(new Short(flag)));
	}

	/**
	 * Returns whether the string looks like a Google GMF URL.
	 *
	 * @param s URL to be tested
	 * @return true, if it's probably a GMF URL.
	 */
	public static boolean isGmfUrl(final String s) {
		return (!TextUtil.isEmpty(s) && s.indexOf(".google.") != -1 && s.indexOf(".google.") < 15 && s.indexOf("/gmf/") != -1);
	}

	/**
	 * @return true, if the placemark only sums up the search and has no marker of its own
	 *         (field 22 unset).
	 */
	public boolean isSummary() {
		return !proto.getBool(22);
	}

	/**
	 * @return true, if the placemark type is 3.
	 */
	public boolean isKindThree() {
		return proto.getInt(1) == 3;
	}

	/**
	 * @return true, if the placemark type is 2.
	 */
	public boolean isKindTwo() {
		return proto.getInt(1) == 2;
	}

	/**
	 * @return true, if the placemark type is 5.
	 */
	public boolean isKindFive() {
		return proto.getInt(1) == 5;
	}

	/**
	 * @return true, if the placemark type is 1.
	 */
	public boolean isKindOne() {
		return proto.getInt(1) == 1;
	}

	/**
	 * @return true, if the "local" setting is present.
	 */
	public static boolean hasLocalAuth() {
		return App.getInstance().getProperty("local") != null;
	}

	/**
	 * @return true, if the icon is available.
	 */
	public boolean hasIcon() {
		return icon != null;
	}

	/**
	 * @return true, if the placemark type is 5 or 2.
	 */
	public boolean isSpecialKind() {
		return isKindFive() || isKindTwo();
	}

	/**
	 * @return non-<tt>null</tt> string.
	 */
	private static String nullToEmpty(String s) {
		return s != null ? s : "";
	}

	/**
	 * @return the label for the placemark (or an empty string).
	 */
	public String getPrimaryLabel() {
		if (proto.getCount(18) > 0) {
			return proto.getMessageAt(18, 0).getString(19);
		} else {
			return "";
		}
	}

	/**
	 * @return the second line of the address (or an empty string).
	 */
	public String getSecondAddressLine() {
		return proto.getCount(4) > 1 ? proto.getStringAt(4, 1) : "";
	}

	/**
	 * @return the first line of the address (or an empty string).
	 */
	public String getFirstAddressLine() {
		return proto.getCount(4) > 0 ? proto.getStringAt(4, 0) : "";
	}

	/**
	 * @return the breadcrumb string, or null.
	 */
	public String getBreadcrumb() {
		if (proto.has(90)) {
			final ProtoMessage breadcrumb = proto.getMessage(90);
			final StringBuffer buf = new StringBuffer();
			final int count = breadcrumb.getCount(91);
			if (count > 0) {
				for (int i = 0; i < count; i++) {
					buf.append(breadcrumb.getStringAt(91, i));
					if (i != count - 1) {
						// append crumb separator
						buf.append(" > ");
					}
				}
			}
			return buf.toString();
		} else {
			return null;
		}
	}

	/**
	 * @return the route info, or <tt>null</tt>.
	 */
	private ProtoMessage getRouteInfo() {
		final ProtoMessage routeInfo = proto != null && proto.has(90) ? proto.getMessage(90) : null;
		return routeInfo != null && routeInfo.has(94) ? routeInfo.getMessage(94) : null;
	}

	/**
	 * @return the route info, created if not present
	 */
	private ProtoMessage getOrCreateRouteInfo() {
		if (!proto.has(90)) {
			proto.setMessage(90, new ProtoMessage(null));
		}
		final ProtoMessage routeInfo = proto.getMessage(90);
		if (!routeInfo.has(94)) {
			routeInfo.setMessage(94, new ProtoMessage(null));
		}
		return routeInfo.getMessage(94);
	}

	/**
	 * @return the text, or a fallback from the address lines.
	 */
	public String getTextOrEmpty() {
		String text = this.proto.has(2) ? this.proto.getString(2) : "";
		if (TextUtil.isEmpty(text)) {
			if (isSpecialKind()) {
				return getDisplayName();
			} else {
				final String firstLine = getFirstAddressLine();
				final String secondLine = getSecondAddressLine();
				if (App.isRightToLeft() ? !secondLine.equals("") : firstLine.equals("")) {
					text = secondLine;
				} else {
					text = firstLine;
				}
			}
		}
		return text;
	}

	/**
	 * Returns the host part of the primary label, or of the distance text when
	 * the label looks like a GMF URL.
	 *
	 * @return the best value for the label
	 */
	public String getHostForDisplay() {
		final String label = getPrimaryLabel();
		final String distanceText = getDistanceText();

		if (isGmfUrl(label) && !TextUtil.isEmpty(distanceText)) {
			return stripUrl(distanceText);
		} else {
			return stripUrl(label);
		}
	}

	/**
	 * @return the location and the address summary.
	 */
	public String[] getDisplayLines() {
		return new String[] { getPosition().toString(), getAddressSummary() };
	}

	public String toString() {
		return getPosition().toString() + ":" + getTextOrEmpty();
	}

	/**
	 * @return the address lines, joined by a comma.
	 */
	public String getAddressSummary() {
		final StringBuffer buf = new StringBuffer();
		final String l1 = getFirstAddressLine();
		final String l2 = getSecondAddressLine();

		if (!TextUtil.isEmpty(l1)) {
			buf.append(l1);
		}

		if (!TextUtil.isEmpty(l2)) {
			if (buf.length() > 0) {
				buf.append(", ");
			}
			buf.append(l2);
		}

		return buf.toString();
	}

	/**
	 * Returns the string with only its digits and '+' characters kept.
	 *
	 * @param str the string to be filtered
	 * @return the filtered string, or the empty string
	 */
	public static String digitsOnly(final String str) {
		if (!TextUtil.isEmpty(str)) {
			final StringBuffer buffer = new StringBuffer(str.length());
			for (int i = 0; i < str.length(); i++) {
				final char ch = str.charAt(i);
				if (Character.isDigit(ch) || ch == '+') {
					buffer.append(ch);
				}
			}
			return buffer.toString();
		} else {
			return "";
		}
	}

	/**
	 * @return a string suitable for use in the phone dialler, or the empty
	 *         string.
	 */
	public String getDialablePhone() {
		return digitsOnly(getPhone());
	}

	/**
	 * Converts a full URL into a "hostname" form for display.
	 *
	 * @param url the URL
	 * @return the host portion
	 */
	public static String stripUrl(final String url) {
		String url2 = url;
		if (!TextUtil.isEmpty(url2)) {
			if (url2.toLowerCase().startsWith("http://")) {
				url2 = url2.substring("http://".length());
			}
			final char separators[] = new char[] { '/', '#', '?' };
			for (int i = 0; i < separators.length; i++) {
				// strip off any trailing component.
				final int sepIdx = url2.indexOf(separators[i]);
				if (sepIdx != -1) {
					url2 = url2.substring(0, sepIdx);
				}
			}
		} else {
			url2 = "";
		}
		return url2;
	}

	/**
	 * @return a "location name".
	 */
	public String getLocationName() {
		return getPrimaryLabel();
	}

	/**
	 * @return the first address line, or the street address if it is empty.
	 */
	public String getDisplayName() {
		final String address = getFirstAddressLine();
		if (!TextUtil.isEmpty(address)) {
			return address;
		} else {
			return getStreetAddress();
		}
	}

	/**
	 * @return the traffic summary.
	 */
	public String getTrafficSummary() {
		final ProtoMessage ptv = proto.getMessage(118);
		final StringBuffer trf = new StringBuffer();
		if (ptv.has(1)) {
			int ttt = ptv.getInt(1);
			for (int i = 0; i < 5; i++) {
				trf.append('\u0001');
				if (ttt >= 750) {
					trf.append('S');
				} else if (ttt >= 250) {
					trf.append('H');
				} else {
					trf.append('O');
				}
				ttt -= 1000;
			}
		}

		if (ptv.has(4)) {
			if (trf.length() > 0) {
				trf.append(" - ");
			}
			final int stopped = ptv.getInt(4);
			if (stopped != 1) {
				trf.append(TextUtil.formatMessage(App.getString(200), new String[] { Integer.toString(stopped) }));
			} else {
				trf.append(App.getString(201));
			}
		}

		return trf.toString();
	}

	/**
	 * @return the placemark mode.
	 */
	public byte getMarkerKind() {
		return mode;
	}

	/**
	 * @return the root point of the geometry.
	 */
	public LatLng getPosition() {
		return this.geometry.getRoot();
	}

	/**
	 * @return true, if traffic data (field 118) is present.
	 */
	public boolean hasEstimate() {
		return proto.has(118);
	}

	/**
	 * @return the duration from the route info, or 0.
	 */
	public int getDuration() {
		return getIntValue(getRouteInfo(), 9);
	}

	/**
	 * @return the distance text from the route info.
	 */
	public String getDistanceText() {
		return getStringValue(getRouteInfo(), 8);
	}

	/**
	 * @return the time text from the route info.
	 */
	public String getTimeText() {
		return getStringValue(getRouteInfo(), 7);
	}

	/**
	 * @return the contents of field 23 in the Placemark.
	 */
	public String getRegion() {
		return getStringValue(proto, 23);
	}

	/**
	 * @return the phone number (field 11)
	 */
	public String getPhone() {
		return getStringValue(proto, 11);
	}

	/**
	 * @return the hours of operations (if present)
	 */
	public String getHours() {
		return getStringValue(proto, 24);
	}

	/**
	 * @return the street address (if present)
	 */
	public String getStreetAddress() {
		return getNestedString(proto, 90, 92);
	}

	/**
	 * @return the city (if present)
	 */
	public String getCity() {
		return getNestedString(proto, 90, 93);
	}

	/**
	 * @return the route note
	 */
	public String getRouteNote() {
		return getStringValue(getRouteInfo(), 2);
	}

	/**
	 * @return the note (field 115 of message 70)
	 */
	public String getNote() {
		return getNestedString(proto, 70, 115);
	}

	/**
	 * @return the description (field 116 of message 70)
	 */
	public String getDescription() {
		return getNestedString(proto, 70, 116);
	}

	/**
	 * @return the title (field 72 of message 70)
	 */
	public String getTitle() {
		return getNestedString(proto, 70, 72);
	}

	/**
	 * @return the label (field 71 of message 70)
	 */
	public String getLabel() {
		return getNestedString(proto, 70, 71);
	}

	/**
	 * @return the snippet (field 73 of message 70)
	 */
	public String getSnippet() {
		return getNestedString(proto, 70, 73);
	}

	/**
	 * @return the sub-entries (field 100)
	 */
	public App[] getSubEntries() {
		final int count = proto.getCount(100);
		final App entries[] = new App[count];
		for (int i = 0; i < count; i++) {
			entries[i] = App.fromProto(proto.getMessageAt(100, i));
		}
		return entries;

	}

	/**
	 * @return the entries (field 12)
	 */
	public App[] getEntries() {
		final int count = proto.getCount(12);
		final App entries[] = new App[count];
		for (int i = 0; i < count; i++) {
			entries[i] = App.fromMessage(proto.getMessageAt(12, i));
		}
		return entries;

	}

    public void setText(String s) {
        proto.setString(2, s);
    }

	/**
	 * Adds a primary label, if not empty.
	 *
	 * @param s the label
	 */
	public void setPrimaryLabel(final String s) {
		if (!TextUtil.isEmpty(s)) {
			final ProtoMessage name = new ProtoMessage(null);
			name.setString(19, s);
			proto.addMessage(18, name);
		}
	}

	/**
	 * Sets the time text of the route info, if not empty.
	 *
	 * @param text the time text
	 */
	public void setTimeText(final String text) {
		if (!TextUtil.isEmpty(text)) {
			final ProtoMessage info = getOrCreateRouteInfo();
			info.setString(7, text);
		}
	}

	/**
	 * Sets the distance text of the route info, if not empty.
	 *
	 * @param text the distance text
	 */
	public void setDistanceText(final String text) {
		if (!TextUtil.isEmpty(text)) {
			final ProtoMessage info = getOrCreateRouteInfo();
			info.setString(8, text);
		}
	}

	/**
	 * Sets the route note, if not empty.
	 *
	 * @param routeNote the note
	 */
	public void setRouteNote(final String routeNote) {
		if (!TextUtil.isEmpty(routeNote)) {
			final ProtoMessage info = getOrCreateRouteInfo();
			info.setString(2, routeNote);
		}
	}

	/**
	 * @return true, if the placemark has any of the details shown for its type.
	 */
	public boolean hasDetails() {
		if (isSpecialKind()) {
			return !TextUtil.isEmpty(getCity()) || !TextUtil.isEmpty(getTimeText()) || !TextUtil.isEmpty(getPrimaryLabel());
		} else {
			return !TextUtil.isEmpty(getPrimaryLabel()) || !TextUtil.isEmpty(getRegion()) || getEntries().length > 0;
		}
	}

	/**
	 * @return the icon width, or the marker width for the mode.
	 */
	public int getIconWidth() {
		return icon != null ? icon.getWidth() : NavScreen.markerWidth(this.mode);
	}

	/**
	 * @return the icon height, or the marker height for the mode.
	 */
	public int getIconHeight() {
		return icon != null ? icon.getHeight() : NavScreen.markerHeight(this.mode);
	}

	/**
	 * Reads the stream fully and closes it.
	 *
	 * @return the contents as a byte array
	 */
	public static byte[] readAll(final InputStream in) {
		try {
			try {
				final ByteArrayOutputStream o = new ByteArrayOutputStream(32);
				try {
					final byte[] readBuf = new byte[512];
					int howMany = 0;
					while ((howMany = in.read(readBuf)) != -1) {
						o.write(readBuf, 0, howMany);
					}

				} finally {
					closeQuietly(o);
				}
				return o.toByteArray();
			} finally {
				closeQuietly(in);
			}
		} catch (final IOException e) {
			throw Placemark.<RuntimeException>sneakyThrow(e);
		}

	}

	/**
	 * Closes the stream, ignoring any IOException.
	 *
	 * @param closeable the stream
	 */
	private static void closeQuietly(final OutputStream closeable) {
		try {
			closeable.close();
		} catch (final IOException ignored) {

		}
	}

	/**
	 * Closes the stream (if any is passed), ignoring any IOException.
	 *
	 * @param closeable the stream, or null
	 */
	public static void closeQuietly(final InputStream closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (final IOException ignored) {

		}
	}

	/**
	 * @return the long value of the field, or -1
	 */
	public static long getLongOrNegative(final ProtoMessage p, final int idx) {
		try {
			return p == null || !p.has(idx) ? -1 : p.getLong(idx);
		} catch (final ClassCastException ignored) {
			return -1;
		} catch (final IllegalArgumentException ignored) {
			return -1;
		}
	}

	/**
	 * @param p message to retrieve from, or null
	 * @param idx field index in Message
	 * @return the int value of the field, or 0
	 */
	public static int getIntValue(final ProtoMessage p, final int idx) {
		try {
			return p == null || !p.has(idx) ? 0 : p.getInt(idx);
		} catch (final ClassCastException ignored) {
			return 0;
		} catch (final IllegalArgumentException ignored) {
			return 0;
		}
	}

	public static long getLongOrZero(final ProtoMessage p, final int idx) {
		try {
			return p == null || !p.has(idx) ? 0 : p.getLong(idx);
		} catch (final ClassCastException ignored) {
			return 0;
		} catch (final IllegalArgumentException ignored) {
			return 0;
		}
	}


	/**
	 * @return the string value of the field, or the empty string
	 */
	public static String getStringValue(final ProtoMessage p, final int idx) {
		try {
			return p == null || !p.has(idx) ? "" : p.getString(idx);
		} catch (final ClassCastException ignored) {
			return "";
		}
	}

	/**
	 * Reads a string field of a sub-message.
	 *
	 * @param p message, or null
	 * @param idx field index of the sub-message
	 * @param subIdx field index of the string in the sub-message
	 * @return the string, or the empty string
	 */
	public static String getNestedString(final ProtoMessage p, final int idx, final int subIdx) {
		try {
			final ProtoMessage p2 = 
					(p != null && p.has(idx)) ? p.getMessage(idx) : null;
			return getStringValue(p2, subIdx);
		} catch (final ClassCastException ignored) {
			return "";
		}
	}


	/**
	 * Adds a simple "boolean" flag to the location.
	 *
	 * @param flag short to indicate what the flag is
	 */
	public void addFlag(final short flag) {
		if (flags == null) {
			flags = new Hashtable();
		}
		flags.put(new Short(flag), "");
	}

	/**
	 * Writes the message size followed by the message.
	 *
	 * @param o the output
	 */
	public void writeTo(final DataOutput o) {
		try {
			o.writeInt(this.proto.getSerializedSize());
			this.proto.writeTo((OutputStream) o);
		} catch (final IOException e) {
			throw Placemark.<RuntimeException>sneakyThrow(e);
		}

	}

	/**
	 * Read a placemark from an input.
	 *
	 * @param i the input
	 * @return the Placemark
	 */
	public static Placemark readFrom(final DataInput i) {
		try {
			final String title = i.readUTF();
			final LatLng p = LatLng.read(i);
			final String address1 = i.readUTF();
			final String address2 = i.readUTF();
			final String phone = i.readUTF();
			i.readByte();
			i.readUTF();
			i.readUTF();
			final Placemark placemark = new Placemark(p, title, address1, address2, phone, (byte) 1);
			placemark.mode = 6;
			return placemark;
		} catch (final IOException e) {
			throw Placemark.<RuntimeException>sneakyThrow(e);
		}
	}

	/**
	 * Skips the given number of bytes of the input.
	 *
	 * @param in the input
	 * @param n the number of bytes, not negative
	 */
	public static void skipBytes(final DataInput in, int n) {
		try {
			int x = 0;
			if (n < 0) {
				throw new IllegalArgumentException();
			}
			if (n > 0) {
				byte buf[] = new byte[Math.min(2048, n)];
				while (n > 0) {
					x = Math.min(n, buf.length);
					n -= x;
					in.readFully(buf, 0, x);
				}
			}
		} catch (final IOException e) {
			throw Placemark.<RuntimeException>sneakyThrow(e);
		}
	}

	/**
	 * Registers the "local" setting under "Auth".
	 */
	public static void registerAuthProvider() {
		Display2.getInstance().setHeader("Auth", App.getInstance().getProperty("local"));
	}

	/**
	 * Encodes the given string as UTF-8.
	 *
	 * @param src string to encode
	 * @return the encoded data as a byte array
	 */
	public static byte[] toUtf8Bytes(String src) {
		final byte[] data = new byte[writeUtf8(src, null, 0)];
		writeUtf8(src, data, 0);
		return data;
	}

	/**
	 * Writes the string as UTF-8 into the array (if not null), starting at the
	 * given offset.
	 *
	 * @return the offset after the last written byte.
	 */
	public static int writeUtf8(final String src, final byte[] toData, int startAt) {
		final int srcLength = src.length();
		// combine surrogate pairs into one code point
		int cp = 0;
		for (int offset = 0; offset < srcLength; offset++, cp = 0) {
			char ch = src.charAt(offset);
			if ((ch >= 0xD800) && (ch <= 0xDfff) && ((offset + 1) < srcLength)) {
				char cp2 = src.charAt(offset + 1);
				if ((((cp2 & 0xFC00) ^ (ch & 0xFC00)) == 0x400)) {
					offset++;
					if ((cp2 & 0xFC00) == 0xD800) {
						char t = ch;
						ch = cp2;
						cp2 = t;
					}

					cp = ((ch & 0x3FF) << 10) | (cp2 & 0x3FF);
					cp += 0x10000;
				}
			}

			if (cp == 0) {
				cp = ch;
			}

			if (cp > 0x7F) {
				if (cp > 0x7FF) { /* 3- or 4-byte tuple */

					if (cp > 0xFFFF) { /* 4-byte */
						if (toData != null) {
							toData[startAt] = (byte) (0xF0 | ((cp) >> 18));
							toData[startAt + 1] = (byte) (0x80 | ((cp) >> 12 & 0x3F));
							toData[startAt + 2] = (byte) (0x80 | ((cp) >> 6 & 0x3F));
							toData[startAt + 3] = (byte) (0x80 | ((cp) & 0x3F));
						}
						startAt = startAt + 4;
					} else { /* 3-byte */
						if (toData != null) {
							toData[startAt] = (byte) (0xE0 | ((cp) >> 12));
							toData[startAt + 1] = (byte) (0x80 | ((cp) >> 6 & 0x3F));
							toData[startAt + 2] = (byte) (0x80 | (cp & 0x3F));
						}
						startAt = startAt + 3;
					}
				} else { /* 2-byte */
					if (toData != null) {
						toData[startAt] = (byte) (0xC0 | ((cp) >> 6));
						toData[startAt + 1] = (byte) (0x80 | (cp & 0x3F));
					}
					startAt = startAt + 2;
				}
			} else { /* ASCII */
				if (toData != null) {
					toData[startAt] = (byte) cp;
				}
				startAt++;
			}
		}
		return startAt;
	}

	/**
	 * URL-encodes the UTF-8 bytes of the given string.
	 *
	 * @param data value to be encoded
	 * @return urlEncoded string
	 */
	public static String urlEncode(String data) {
		byte[] utf8Data = toUtf8Bytes(data);
		StringBuffer encodeData = new StringBuffer(utf8Data.length);

		int c;
		int len = utf8Data.length;

		for (int x = 0; x < len; x++) {
			c = utf8Data[x];
			if (((('A' <= c) && (c <= 'Z')) || (('a' <= c) && (c <= 'z')) || (('0' <= c) && (c <= '9')))
					|| ((c == '-') || (c == '_') || (c == '.') || (c == '!') || (c == '~') || (c == '*') || (c == '\'') || (c == '(') || (c == ')'))) {
				encodeData.append((char) c);
			} else if (c == ' ') {
				encodeData.append('+');
			} else {
				encodeData.append('%');
				encodeData.append(hexDigits[(c >> 4) & 0xF]);
				encodeData.append(hexDigits[(c) & 0xF]);
			}
		}

		return encodeData.toString();
	}

	/**
	 * URL-decodes the string and decodes the result as UTF-8.
	 *
	 * @param data value to decode
	 * @return urlDecoded string
	 */
	public static String urlDecode(String data) {
		try {
			int len = data.length();
			byte[] utf8 = new byte[len];
			int d = 0;
			int x = 0;
			char c;

			try {
				while (x < len) {
					switch (c = data.charAt(x)) {
						case '+':
							utf8[d++] = (byte) ' ';
							break;
						case '%':
							if (data.length() >= x + 3) {
								utf8[d++] = (byte) Integer.parseInt(data.substring(x + 1, x + 3), 16);
								x += 2;
							} else {
								throw new IOException("bad URL: " + data);
							}
							break;
						default:
							utf8[d++] = (byte) c;
					}
					x++;
				}
			} catch (NumberFormatException nfe) {
				throw new IOException(nfe.getMessage());
			}

			return decodeUtf8(utf8, 0, d, true);
		} catch (final IOException e) {
			throw Placemark.<RuntimeException>sneakyThrow(e);
		}
	}

	/**
	 * Parses a sequence of bytes into a String
	 *
	 * @param src         the bytes to parse
	 * @param start       the index to parse from
	 * @param length      the index to stop at
	 * @param makeStuffUp ignore errors in given content
	 * @return retrieved string
	 */
	public static String decodeUtf8(final byte[] src, final int start, final int length,
									final boolean makeStuffUp) {
		final StringBuffer ret = new StringBuffer(length - start);
		for (int i = start; i < length; ) {
			final int sz0 = src[i++] & 0xFF;
			if (sz0 > 0x7F) { // multi-byte sequence starts here
				if (sz0 >= 0xF5) { // not a valid lead byte
					if (!makeStuffUp) {
						throw new IllegalArgumentException("Invalid UTF8");
					} else {
						ret.append((char) sz0);
					}
				} else {
					// number of continuation bytes
					int numEntries = 1;
					// smallest code point allowed for this length
					int divisor = 0x80;
					int shift = 0xE0;
					int myMask = 0x1F;
					while (sz0 >= shift) {
						shift = (shift >> 1) | 0x80;
						divisor <<= (numEntries == 1 ? 4 : 5);
						++numEntries;
						myMask >>= 1;
					}
					int codePoint = sz0 & myMask;
					for (int k = 0; k < numEntries; ++k) {
						codePoint <<= 6;
						if (i < length) {
							if (!makeStuffUp && (src[i] & 0xC0) != 0x80) {
								throw new IllegalArgumentException("Invalid UTF8");
							}
							codePoint |= (src[i] & 0x3F);
							i++;
						} else if (!makeStuffUp) {
							throw new IllegalArgumentException("Invalid UTF8");
						}
					}
					if (!makeStuffUp && (codePoint < divisor || (codePoint >= 0xD800 && codePoint <= 0xDFFF))) {
						throw new IllegalArgumentException("Invalid UTF8");
					} else {
						if (codePoint > 0xFFFF) {
							// emit a surrogate pair
							codePoint -= 0x10000;
							final int hi = 0xD800 | (codePoint >> 10);
							final int lo = 0xDC00 | (codePoint & 0x3FF);
							ret.append((char) hi);
							ret.append((char) lo);
						} else {
							ret.append((char) codePoint);
						}
					}
				}
			} else {
				// single byte
				ret.append((char) sz0);
			}
		}
		return ret.toString();
	}

	/**
	 * Creates a placemark from a protocol buffer message.
	 */
	public static Placemark fromProto(final ProtoMessage p) {
		return new Placemark(p);
	}

	/**
	 * Creates a placemark backed by the given protocol buffer message.
	 *
	 * @param p the message
	 */
	private Placemark(final ProtoMessage p) {
		proto = p;
		final ProtoMessage geoproto = proto.getMessage(3);
		ItemSource root;
		try {
			switch (geoproto.getInt(1)) {
				case 1:
					root = Route.readPointNode(geoproto.getMessage(2));
					break;
				case 2:
					root = ShapePath.fromTag(geoproto.getMessage(3));
					break;
				case 3:
					root = ZonePolygon.fromRecord(geoproto.getMessage(7));
					break;
				case 4:
					root = Route.readPackedLatLng(geoproto.getMessage(13));
					break;
				case 5:
					root = Route.readPointNodeAlt(geoproto.getMessage(14));
					break;
				default:
					throw new IOException("Unsupported Geometry");
			}
		} catch (IOException e) {
			EventLog.logError("PROTO", e);
			root = null;
		}
		this.geometry = root;
		IconImage icon = null;

		// the icon comes from the first sub-entry with state 0
		final App subEntries[] = getSubEntries();
		for (int i = 0; i < subEntries.length; i++) {
			if (subEntries[i].state == 0) {
				try {
					final byte[] payload = subEntries[i].data;
					if (payload != null) {
						icon = App.getInstance().getImageFactory().createImage(payload, 0, payload.length);
					}
				} catch (RuntimeException e) {
					EventLog.logError("PROTO", e);
				}
				break;
			}
		}
		this.icon = icon;
		if (this.proto.getBool(22)) {
			switch (this.proto.getInt(1)) {
				case 0:
					this.mode = 1;
					break;
				case 1:
					this.mode = 10;
					break;
				case 2:
				case 5:
					this.mode = 11;
					break;
				case 3:
					this.mode = 12;
					break;
				case 4:
					this.mode = 2;
					break;
				case 6:
					this.mode = 14;
					break;
				default:
					this.mode = 1;
			}
		} else {
			this.mode = 0;
		}
	}

	/**
	 * Reads a placemark stored with the given record type.
	 *
	 * @param i the input
	 * @param ty the record type
	 * @return the Placemark
	 */
	public static Placemark readFromWithType(final DataInput i, final short ty) {
		try {
			switch (ty) {
				case 1025: {
					final LatLng p = LatLng.read(i);
					i.readUTF();
					i.readUTF();
					String entryThree = i.readUTF();
					final byte mode = i.readByte();
					final String distanceWord = TextUtil.formatWith1(App.getString(14), "");
					final int distanceIdx = entryThree.indexOf(distanceWord);
					String code = "";
					if (distanceIdx != -1) {
						final int distanceEnd = distanceIdx + distanceWord.length();
						code = entryThree.substring(distanceEnd, entryThree.indexOf(31, distanceEnd) - 1);
					}
					final String sysWord = "dirto:";
					final int colonIdx = entryThree.indexOf(sysWord);
					String routeString = "";
					if (colonIdx != -1) {
						final int colonEnd = colonIdx + sysWord.length();
						routeString = entryThree.substring(colonEnd, entryThree.indexOf(31, colonEnd));
					}
					String address1 = routeString;
					String address2 = null;

					final int comapIdx = routeString.indexOf(", ");
					if (comapIdx != -1) {
						address1 = routeString.substring(0, comapIdx);
						address2 = routeString.substring(comapIdx + 2);
					}

					final Placemark p2 = new Placemark(p, "", address1, address2, code, mode);
					if (p2.mode >= 8) {
						i.readUTF();
						i.readByte();
						i.readByte();
						i.readByte();
						i.readByte();
					}
					return p2;
				}
				case 1026:
					final String title = i.readUTF();
					ItemSource geom = null;
					switch (i.readByte()) {
						case 1:
							geom = LatLng.read(i);
							break;
						case 2:
							geom = ShapePath.readPathData(i);
							break;
						case 3:
							geom = ZonePolygon.readPath(i);
							break;
						case 4:
							geom = Route.readPoint(i);
							break;
						default:
							throw new IOException("Unsupported Geometry");
					}
					final String address1 = i.readUTF();
					String address2 = i.readUTF();
					i.readUTF();
					i.readUTF();
					i.readUTF();
					i.readUTF();
					i.readUTF();
					String phone = i.readUTF();
					byte mode = i.readByte();
					if (mode == 8 || mode == 9) {
						mode = 1;
					}
					String label = i.readUTF();
					String region = i.readUTF();
					String hours = i.readUTF();

					int subEntryCount = i.readUnsignedShort();
					App entries[] = new App[subEntryCount];
					for (int j = 0; j < entries.length; ++j) {
						String method = i.readUTF();
						String url = i.readUTF();
						int size = i.readUnsignedShort();
						final Hashtable props = new Hashtable();
						String readOrder[] = new String[size];
						for (int g = 0; g < size; ++g) {
							String key = i.readUTF();
							String value = i.readUTF();
							readOrder[g] = key;
							props.put(key, value);
						}
						entries[j] = new App(method, url, props, readOrder);
					}

					// mode 12 records carry extra data that is skipped
					if (mode == 0xc) {
						i.readUTF();
						i.readUTF();
						i.readUTF();

						int extraLength = i.readInt();
						if (extraLength > 0) {
							i.readFully(new byte[extraLength]);
						}
					}
					return new Placemark(geom, title, address1, address2, phone, mode, label, region, hours, entries);
				default: {
					ProtoMessage p = new ProtoMessage(ProtoField.PLACEMARK);
					int len = i.readInt();
					p.readFrom((InputStream) i, len);
					return Placemark.fromProto(p);
				}
			}
		} catch (final IOException e) {
			throw Placemark.<RuntimeException>sneakyThrow(e);
		}
	}

	/**
	 * Simple constructor without address or routing data.
	 *
	 * @param p the geometry
	 * @param title the title
	 * @param mode the mode
	 */
	public Placemark(final ItemSource p, final String title, final byte mode) {
		this(p, title, null, null, null, mode);
	}

	public Placemark(final ItemSource p, final String title, final String address1,
                     final String address2, final String phone, final byte mode) {
		this(p, title, address1, address2, phone, mode, null, null, null, new App[0]);
	}

	/**
	 * Creates a placemark and its protocol buffer message.
	 *
	 * @param p the geometry
	 * @param title the title
	 * @param address1 the first address line
	 * @param address2 the second address line
	 * @param phone the phone number
	 * @param mode the mode
	 * @param label the primary label
	 * @param region the region
	 * @param hours the hours
	 * @param entries the entries
	 */
	public Placemark(final ItemSource p, final String title, final String address1,
                     final String address2, final String phone, final byte mode, final String label, final String region, final String hours, final App[] entries) {
		this.proto = new ProtoMessage(ProtoField.PLACEMARK);

		this.proto.setString(2, nullToEmpty(title));

		{
			final ProtoMessage geom = new ProtoMessage(ProtoField.GEOMETRY);

			try {
				switch (p.getDepth()) {
					case 1:
						geom.setInt(1, 1);
						geom.setMessage(2, Route.buildPointData((LatLng) p));
						break;
					case 2:
						geom.setInt(1, 2);
						geom.setMessage(3, ((ShapePath) p).toTag());
						break;
					case 3:
						geom.setInt(1, 3);
						geom.setMessage(7, ((ZonePolygon) p).toTag());
						break;
					case 4:
						geom.setInt(1, 4);
						geom.setMessage(13, Route.buildPointNode((LatLng) p));
						break;
				}
			} catch (IOException e) {
				EventLog.logError("PROTO", e);
			}
			proto.setMessage(3, geom);
		}
		this.geometry = p;

		this.proto.addString(4, nullToEmpty(address1));
		this.proto.addString(4, nullToEmpty(address2));

		this.proto.setString(11, nullToEmpty(phone));
		if (!TextUtil.isEmpty(label)) {
			final ProtoMessage name = new ProtoMessage(null);
			name.setString(19, label);
			proto.addMessage(18, name);
		}
		if (!TextUtil.isEmpty(region)) {
			this.proto.setString(23, region);
		}
		if (!TextUtil.isEmpty(hours)) {
			this.proto.setString(24, hours);
		}
		int type = 0;
		switch (mode) {
			case 1:
				type = 0;
				break;
			case 2:
				type = 4;
				break;
			case 0xa:
				type = 1;
				break;
			case 0xb:
				type = 2;
				break;
			case 0xc:
				type = 3;
				break;
			case 0xe:
				type = 6;
				break;
			default:
				type = 0;
				break;
		}
		this.proto.setInt(1, type); // root PL_Type
		this.proto.setBool(22, mode != 0);

		for (int i = 0; i < entries.length; i++) {
			this.proto.addMessage(12, entries[i].toProto());
		}
		this.mode = mode;
	}

	/**
	 * Rethrows the given exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		throw (T) thrown;
	}
}
