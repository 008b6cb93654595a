package se.norvetra.geometra.parser;

/**
 * A number that the Evaluator changes in place while it works through an expression.
 */
public class Value {

	private double value;

	public Value(double value) {
		this.value = value;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}
}
