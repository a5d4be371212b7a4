package fr.brarivan.traceability.ui;

import org.eclipse.compare.contentmergeviewer.ITokenComparator;
import org.eclipse.compare.rangedifferencer.IRangeComparator;

/**
 * Traceability token comparator.
 *
 */
public class TraceabilityTokenComparator implements ITokenComparator {

	/** Content for comparison. */
	private String content;
	/** Token count. */
	private int tokenCount;
	/** Token starts. */
	private int[] tokenStarts;
	/** Token lengths. */
	private int[] tokenLengths;

	/**
	 * Default constructor.
	 * 
	 * @param text
	 *            the text to compare
	 */
	public TraceabilityTokenComparator(String text) {
		if (text == null) {
			throw new NullPointerException();
		}

		content = text;
		// Sized for the worst case of one token per character; only the first tokenCount entries
		// are used.
		tokenStarts = new int[content.length()];
		tokenLengths = new int[content.length()];

		// Group consecutive characters of the same category into tokens; line separators always start a new token
		char lastCategory = 0;
		for (int i = 0; i < content.length(); i++) {
			char c = content.charAt(i);
			// Characters matching no other category share '?', so a run of punctuation forms one
			// token.
			char category = '?';
			// CHECKSTYLE:OFF
			if (c == '\r' || c == '\n') {
				category = '\n';
			} else if (Character.isWhitespace(c)) {
				category = ' ';
			} else if (Character.isLetterOrDigit(c)) {
				category = 'a';
			} else if (c == '"' || c == '\'') {
				category = '"';
			}
			// A \r, or a \n not preceded by \r, always opens a new token. So \r\n is one token,
			// while \n\n and \r\r are two each.
			if (c == '\r' || (c == '\n' && (i == 0 || content.charAt(i - 1) != '\r'))) {
				tokenStarts[tokenCount++] = i;
				lastCategory = category;
			} else if (category != lastCategory) {
				// CHECKSTYLE:ON
				tokenStarts[tokenCount++] = i;
				lastCategory = category;
			}
			// tokenCount is at least 1 here, because the first character's category never equals
			// the initial 0.
			++tokenLengths[tokenCount - 1];
		}
	}

	/**
	 * Returns the number of this input's elements.
	 * 
	 * @return count of elements
	 */
	public int getRangeCount() {
		return tokenCount;
	}

	/**
	 * Returns the starting location of the specified element.
	 * 
	 * @param index
	 *            to retrieve start with
	 * @return start index
	 */
	public int getTokenStart(int index) {
		int tokenStart = 0;
		// Out-of-range indexes are clamped: negatives give 0, and indexes past the last token give
		// the content length. This lets the leftEnd/rightEnd of the last range map to the end of
		// the text.
		if (index < 0) {
			return 0;
		} else if (index < tokenCount) {
			tokenStart = tokenStarts[index];
		} else if (index > 0) {
			// CHECKSTYLE:OFF
			tokenStart = content.length();
		}// CHECKSTYLE:ON
		return tokenStart;
	}

	/**
	 * Returns the token length of the specified element.
	 * 
	 * @param index
	 *            to retrieve length with
	 * @return the length of the token.
	 */
	public int getTokenLength(int index) {
		// Indexes at or past tokenCount have length 0; a negative index reaches the array access
		// and throws ArrayIndexOutOfBoundsException.
		if (index < tokenCount) {
			return tokenLengths[index];
		}
		return 0;
	}

	/**
	 * This is a convenience method that can be used to optimize range comparison; implementors may simply return false.
	 * 
	 * @param length
	 *            length of this input's range
	 * @param maxLength
	 *            maximum length of the ranges
	 * @param other
	 *            other input to compare against
	 * @return <code>true</code> if comparison should be skipped.
	 */
	public boolean skipRangeComparison(int length, int maxLength, IRangeComparator other) {
		// Skipping happens only when both inputs have at least 50 tokens. For example, length 300
		// with maxLength 1000 skips, length 150 with maxLength 400 skips, and length 90 never
		// does.
		boolean result = true;
		// only skip the comparison for large inputs
		if (getRangeCount() >= 50 && other.getRangeCount() >= 50) {
			if (maxLength < 100) {
				result = false;
			} else if (length < 100) {
				result = false;
			} else if (maxLength > 800) {
				result = true;
			} else if (length < maxLength / 4) {
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Returns whether the token at <code>thisIndex</code> equals the token at <code>otherIndex</code> of the other comparator.
	 * 
	 * @param thisIndex
	 *            the first index
	 * @param other
	 *            the other comparator to use for index
	 * @param otherIndex
	 *            the second index
	 * @return true whether the two ranges are equals or not.
	 */
	public boolean rangesEqual(int thisIndex, IRangeComparator other, int otherIndex) {
		boolean result = false;
		if (other != null && this.getClass() == other.getClass()) {
			TraceabilityTokenComparator tc = (TraceabilityTokenComparator)other;
			int thisStart = getTokenStart(thisIndex);
			int thisLen = getTokenLength(thisIndex);
			int otherStart = tc.getTokenStart(otherIndex);
			int otherLen = tc.getTokenLength(otherIndex);

			String thisToken = content.substring(thisStart, thisStart + thisLen);
			String otherToken = tc.content.substring(otherStart, otherStart + otherLen);
			// Whitespace-only tokens match regardless of their length, and any two line separator
			// tokens match, so "\r\n" equals "\n".
			if (thisToken.equals(otherToken)) {
				// immediate hit
				result = true;
			} else if (trimWhiteSpaces(thisToken).length() == 0 && trimWhiteSpaces(otherToken).length() == 0) {
				// CHECKSTYLE:OFF
				result = true;
			} else if (isLineSeparator(thisToken) && isLineSeparator(otherToken)) {
			// CHECKSTYLE:ON

				result = true;
			} else if (thisLen == otherLen) {
				// accurate text comparison
				result = content.regionMatches(false, getTokenStart(thisIndex), tc.content, tc.getTokenStart(otherIndex), thisLen);
			} else {
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Trims white spaces.
	 * 
	 * @param text
	 *            the text to trim
	 * @return the trimmed text
	 */
	private String trimWhiteSpaces(String text) {
		int s = 0;
		int last = text.length();
		if (last == 0) {
			return text;
		}

		int c = last;

		char[] val = text.toCharArray();

		// Line separators are not trimmed, so a separator token never counts as blank and is
		// handled by the line separator branch instead.
		while (s < c && val[s] <= ' ' && val[s] != '\r' && val[s] != '\n') {
			s++;
		}
		while (s < c && val[c - 1] <= ' ' && val[c - 1] != '\r' && val[c - 1] != '\n') {
			c--;
		}
		String result = text;
		if (s != 0 || c != text.length()) {
			result = text.substring(s, c);
		}
		return result;
	}

	/**
	 * Checks whether the text is an End-Of-Line or not.
	 * 
	 * @param text
	 *            the text for check
	 * @return {@code true} if the text only consists of line separator code points
	 */
	private boolean isLineSeparator(String text) {
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] != '\n' && chars[i] != '\r') {
				return false;
			}
		}
		// An empty string is not a line separator.
		if (text.length() > 0) {
			return true;
		}

		return false;
	}

	/**
	 * Checks whether a token is an end of line.
	 * 
	 * @param index
	 *            the line to check
	 * @return {@code true} if the range denoted by the <b>index</b> is an End-Of-Line range.
	 */
	public boolean isLineSeparatorToken(int index) {
		// index must be below getRangeCount; larger indexes read unused zero entries or throw.
		int tokenStart = tokenStarts[index];
		int tokenEnd = tokenStart + tokenLengths[index];

		String token = new String(content.substring(tokenStart, tokenEnd));

		if (!"\r\n".equals(token) && !"\r".equals(token) && !"\n".equals(token)) {
			return false;
		}

		return true;
	}

	/**
	 * Returns the difference between the line separator character counts of a range of {@code this} comparator and a range of
	 * the {@code other} comparator.
	 * 
	 * @param other
	 *            the other comparator to compare with
	 * @param from
	 *            from this char
	 * @param to
	 *            to this char
	 * @param otherFrom
	 *            from other char
	 * @param otherTo
	 *            to other char
	 * @return the absolute difference between both line separator character counts
	 */
	public int getLineSeparatorGap(TraceabilityTokenComparator other, int from, int to, int otherFrom, int otherTo) {
		// \r and \n are counted one by one and to is exclusive. A CRLF text against an LF phantom
		// over three lines gives a gap of 3. The absolute value loses which side has more.
		char[] thisChars = content.toCharArray();
		char[] otherChars = other.content.toCharArray();

		int lineSeparatorLength = 0;
		int otherLineSeparatorLength = 0;
		for (int i = from; i < to; i++) {
			if (thisChars[i] == '\n' || thisChars[i] == '\r') {
				lineSeparatorLength++;
			}
		}
		for (int i = otherFrom; i < otherTo; i++) {
			if (otherChars[i] == '\n' || otherChars[i] == '\r') {
				otherLineSeparatorLength++;
			}

		}

		return Math.abs(lineSeparatorLength - otherLineSeparatorLength);
	}
}
