/*
 * Static string helpers for null and empty checks, whitespace tests, padding, joining, splitting,
 * in-place replacement, fixed-point parsing and positional message formatting. The methods keep no
 * shared state. formatWith1 and formatWith2 only wrap their arguments in an array for
 * formatMessage, and parseFixedPoint builds on isEmpty and padRight.
 */
package unnamed;

public final class TextUtil {
	static {
		new Boolean(true);
		new Boolean(false);
	}

	public static String formatWith2(String pattern, String a, String b) {
		return formatMessage(pattern, new String[] { a, b });
	}

	public static String formatWith1(String pattern, String value) {
		return formatMessage(pattern, new String[] { value });
	}

	public static String nullToEmpty(String value) {
		if (value != null) {
			return value;
		}
		return "";
	}

	/**
	 * True for tab through carriage return, for the ordinary space, and for a fixed list of
	 * further character codes checked one by one.
	 */
	public static boolean isWhitespace(char value) {
		return value >= '\t' && value <= '\r' || value == ' ' || value == 133
				|| value == 160 || value == 5760 || value == 6158
				|| value >= 8192 && value <= 8202 || value == 8232
				|| value == 8233 || value == 8239 || value == 8287
				|| value == 12288;
	}

	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	/**
	 * Only pads and never truncates: a value already at or past length comes back unchanged.
	 */
	public static String padRight(String value, int length, char padding) {
		if (value.length() >= length) {
			return value;
		}
		StringBuffer parts = new StringBuffer(value);
		while (parts.length() < length) {
			parts.append(padding);
		}
		return parts.toString();
	}

	/**
	 * Null and empty entries are skipped, and the separator goes only between kept entries, so
	 * {"a", null, "", "b"} with ',' gives "a,b".
	 */
	public static String join(String[] left, char separator) {
		StringBuffer ret = new StringBuffer();
		for (int i = 0; i < left.length; i++) {
			if (left[i] != null && left[i].length() > 0) {
				if (ret.length() > 0) {
					ret.append(separator);
				}
				ret.append(left[i]);
			}
		}
		return ret.toString();
	}

	/**
	 * Edits parts in place and returns the number of replacements. Scanning resumes after the
	 * inserted text, so a replacement that contains the search text is not matched again.
	 */
	public static int replaceAll(String search, String replace, StringBuffer parts) {
		int ret = 0;
		int swLen = search.length();
		int rwLen = replace.length();
		int index = 0;
		outer_loop: while (index <= parts.length() - swLen) {
			for (int i = 0; i < swLen; i++) {
				if (parts.charAt(index + i) != search.charAt(i)) {
					index++;
					continue outer_loop;
				}
			}
			parts.delete(index, index + swLen);
			parts.insert(index, replace);
			index += rwLen;
			ret++;
			// With an empty search every position matches, and this extra step keeps the loop
			// moving: "" to "-" on "ab" gives "-a-b-" and returns 3.
			if (swLen == 0)
				index++;

		}
		return ret;
	}

	/**
	 * Counts separators first to size the array, then cuts the pieces. Empty pieces are kept, so
	 * "a,,b" gives {"a", "", "b"}, and a trailing separator gives an empty last element.
	 */
	public static String[] split(String item, char separator) {
		int ptr0, length = item.length(), count;
		for (ptr0 = 0, count = 0;;) {
			ptr0 = item.indexOf(separator, ptr0);
			if (ptr0 == -1 || ptr0 >= length) {
				break;
			}
			count++;
			if (ptr0 >= 0) {
				ptr0++;
			}
		}
		String[] ret = new String[count + 1];
		for (ptr0 = 0, count = 0; count < ret.length - 1; count++) {
			int ptr1 = item.indexOf(separator, ptr0);
			ret[count] = item.substring(ptr0, ptr1);
			ptr0 = ptr1 + 1;
		}
		ret[count] = item.substring(ptr0);
		return ret;
	}

	/**
	 * Returns the number scaled by ten to the power of decimals, truncating extra fraction digits:
	 * "3.14159" with 2 gives 314, "2.5" with 2 gives 250, and "3.9" with 0 gives 3.
	 */
	public static int parseFixedPoint(String value, int decimals) {
		if (isEmpty(value) || value.equals(".")) {
			throw new NumberFormatException();
		}
		int length = 0;
		int position = value.indexOf('.');
		if (position != -1) {
			length = value.length() - position - 1;
			if (decimals != 0) {
				if (length > decimals) {
					value = value.substring(0, position + 1 + decimals);
					length = decimals;
				}
				value = value.substring(0, position) + value.substring(position + 1);
			} else {
				value = value.substring(0, position);
			}
		}
		// With decimals 0, an input such as ".5" is empty at this point and gives 0.
		if (value.length() == 0) {
			if (decimals != 0) {
				throw new NumberFormatException();
			}
			return 0;
		}
		if (length < decimals) {
			if (position == -1) {
				value = padRight(value, value.length() + decimals,
						'0');
			} else {
				// The point has been removed, so position digits come before the fraction: "12.5"
				// with 3 becomes "125", padded to "12500".
				value = padRight(value, position + decimals, '0');
			}
		}
		return Integer.parseInt(value);
	}

	/**
	 * Replaces each {n} with value[n], where n has at most two digits, and turns "{{" into a
	 * single '{': "{0} of {1}" with {"3", "5"} gives "3 of 5".
	 */
	public static String formatMessage(String pattern, String[] value) {
		int ptr0 = pattern.indexOf('{');
		StringBuffer ret = new StringBuffer(pattern.length());
		int ptr1 = 0;
		// A '{' in the last position is not treated as a placeholder and is copied by the final
		// append.
		while (ptr0 != -1 && ptr0 < pattern.length() - 1) {
			ret.append(pattern.substring(ptr1, ptr0));
			int ptr2 = ptr0 + 1;
			if (pattern.charAt(ptr2) != '{') {
				ptr0 = pattern.indexOf('}', ptr2);
				// A missing '}', an index longer than two characters, a non-number or an
				// out-of-range index all throw IllegalArgumentException.
				if (ptr0 == -1 || ptr0 - ptr2 > 2 || ptr0 == 0) {
					throw new IllegalArgumentException("TextUtil.formatMessage \""
							+ pattern + "\":" + ptr2);
				}
				String parts = pattern.substring(ptr2, ptr0);
				ptr1 = ptr2 + (parts.length() + 1);
				int index;
				try {
					index = Integer.parseInt(parts);
				} catch (NumberFormatException e) {
					throw new IllegalArgumentException(
							"TextUtil.formatMessage \"" + parts + '"');
				}
				if (index < 0 || index >= value.length) {
					throw new IllegalArgumentException(
							"TextUtil.formatMessage \"" + pattern
									+ "\" param(" + index + ')');
				}
				ret.append(value[index]);
			} else {
				ptr1 = ptr2 + 1;
				ret.append('{');
			}
			ptr0 = pattern.indexOf('{', ptr1);
		}
		ret.append(pattern.substring(ptr1));
		return ret.toString();
	}
}
