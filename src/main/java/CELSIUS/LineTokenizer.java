/*
 * Splits a string into tokens at a single delimiter character, a space by default, by moving a
 * position index forward through the text. Consecutive delimiters give empty tokens: for example,
 * "a  b" gives "a", "", then "b". The Enumeration methods return the same tokens as Objects.
 */
package CELSIUS;

import java.util.Enumeration;

public final class LineTokenizer implements Enumeration {
	private String text;

	private int position;

	private char delimiter;

	public LineTokenizer(String s) {
		this(s, ' ');
	}

	public LineTokenizer(String s, char delim) {
		delimiter = delim;
		text = s;
		position = 0;
	}

	public final int countTokens() {
		boolean tokRes = false;
		int pos = position;
		int nbRes = 0;

		// Counts delimiters plus one. A trailing delimiter is not counted, since nextToken returns
		// no token after it. Empty text gives 0.
		while (pos < text.length()) {
			if (!tokRes) {
				tokRes = true;
				nbRes = 1;
			}

			pos = text.indexOf(delimiter, pos);

			if (pos > -1 && pos < text.length() - 1) {
				nbRes++;
			} else {
				break;
			}
			pos++;
		}

		return nbRes;
	}

	public final boolean hasMoreElements() {
		if (position < text.length()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the text up to the next delimiter, or up to the end, and moves the position past
	 * that delimiter; call it only while hasMoreElements is true.
	 */
	public final String nextToken() {
		int i = text.indexOf(delimiter, position);
		if (i == -1) {
			i = text.length();
		}

		String temp = text.substring(position, i);
		position = i + 1;

		return temp;
	}

	public final Object nextElement() {
		return nextToken();
	}
}
