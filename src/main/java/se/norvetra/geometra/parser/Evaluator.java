/*
 * Evaluates an arithmetic string by recursive descent, with every level pulling tokens from one
 * shared tokenizer. getExprValue adds and subtracts terms, getTermValue multiplies and divides
 * factors, and getFactorValue reads a number or recurses into a bracket. The constructor strips
 * one leading minus and turns commas into dots before tokenizing, and only getExprValue applies
 * that minus.
 */
package se.norvetra.geometra.parser;

/**
 * Denna klass represent denna grammatik:
 *
 * EXPR ::= EXPR + EXPR | EXPR - EXPR | TERM TERM ::= TERM * TERM | TERM / TERM
 * | FACTOR FACTOR ::= NUMBER | ( EXPR )
 *
 */
public class Evaluator {
	
	private final ExpressionTokenizer tokenizer;
	private boolean isNegative = false;

	public Evaluator(String expr) {
		isNegative = expr.startsWith("-");
		if (isNegative) {
			expr = expr.substring(1);
		}
		expr = expr.replaceAll(",", ".");
		tokenizer = new ExpressionTokenizer(expr);
	}
	
	public Value getExprValue() {
		// Only the outermost expression carries the stripped leading minus, not a bracket.
		boolean negative = isNegative;
		isNegative = false;
		Value value = getTermValue();
		boolean done = false;
		while (!done) {
			String next = tokenizer.peekToken();
			if ("+".equals(next) || "-".equals(next)) {
				tokenizer.nextToken();
				Value value2 = getTermValue();
				// With the leading minus stripped, the signs of the rest are swapped and the total
				// is negated: "-2+3" is summed as 2-3=-1, which then becomes 1.
				if ("+".equals(next) && !negative //positive rest
				|| "-".equals(next) && negative) {//negative rest
					value.setValue(value.getValue() + value2.getValue());
				} else {
					value.setValue(value.getValue() - value2.getValue());
				}
			} else {
				done = true;
			}
		}
		if (negative) {
			double newValue = value.getValue() * (-1d);
			value.setValue(newValue);
		}
		return value;
	}

	private Value getFactorValue() {
		Value value;
		String next = tokenizer.peekToken();
		if ("(".equals(next)) {
			tokenizer.nextToken();
			value = getExprValue();
			// Discards the token that closes the bracket.
			tokenizer.nextToken();
		} else {
			try{
				// Past the end the tokenizer returns null, and the NullPointerException turns a
				// missing operand into 0, so "2*" gives 2*0=0.
				value = new Value(new Double(tokenizer.nextToken().replace(',', '.')));
			}
			catch(NullPointerException npe){
				value = new Value(0d);
			}
		}
		return value;
	}

	private Value getTermValue() {
		Value value = getFactorValue();
		boolean done = false;
		while (!done) {
			String next = tokenizer.peekToken();
			if ("*".equals(next) || "/".equals(next)) {
				tokenizer.nextToken();
				Value value2 = getFactorValue();
				if ("*".equals(next)) {
					value.setValue(value.getValue() * value2.getValue());
				} else {
					value.setValue(value.getValue() / value2.getValue());
				}
			} else {
				done = true;
			}
		}
		return value;
	}
	
}
