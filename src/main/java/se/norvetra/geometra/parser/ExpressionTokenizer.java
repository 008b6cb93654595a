/*
 * Splits a string into tokens: a run of digits and dots is one token, and any other character is a
 * token by itself. start and end bound the current token. peekToken returns it without moving;
 * nextToken returns it and scans the next. Both give null past the end.
 */
package se.norvetra.geometra.parser;

public class ExpressionTokenizer {

	private final String expression;
	private int start;
	private int end;

	public ExpressionTokenizer(String expression) {
		this.expression = expression;
		this.start = 0;
		this.end = 0;
		// Loads the first token, so peekToken works before any other call.
		nextToken();
	}

	public String nextToken() {
		String token = peekToken();
		start = end;
		if (start >= expression.length()) {
			return token;
		}

		if (Character.isDigit(expression.charAt(start)) || '.' == expression.charAt(start)) {
			end = start + 1;
			while (end < expression.length() && Character.isDigit(expression.charAt(end))
					|| end < expression.length() && '.' == expression.charAt(end)) {
				end++;
			}
		} else {
			end = start + 1;
		}
		return token;
	}

	public String peekToken() {
		if (start >= expression.length()) {
			return null;
		}
		return expression.substring(start, end);
	}
}
