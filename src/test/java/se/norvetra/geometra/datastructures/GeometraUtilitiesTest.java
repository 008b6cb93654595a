/*
 * Checks that GeometraUtilities.solveExpression reads typed formulas the way the measurement panel
 * needs. It covers operator precedence, brackets, a comma as the decimal mark, trigonometry in
 * degrees and a leading minus. It also checks that malformed input is refused with a
 * NumberFormatException.
 */
package se.norvetra.geometra.datastructures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The expressions that modifiers and heights are typed as.
 */
public class GeometraUtilitiesTest {

	@Test
	public void solvesArithmeticWithPrecedenceBracketsAndDecimalComma() {
		assertEquals(14.0, GeometraUtilities.solveExpression("2 + 3 * 4"), 1e-9);
		assertEquals(20.0, GeometraUtilities.solveExpression("(2+3)*4"), 1e-9);
		// The comma is the decimal mark, so "1,5" reads as 1.5 and times 2 gives 3.
		assertEquals(3.0, GeometraUtilities.solveExpression("1,5*2"), 1e-9);
		assertEquals(-1.0, GeometraUtilities.solveExpression("2-3"), 1e-9);
	}

	@Test
	public void angleFunctionsTakeDegrees() {
		assertEquals(1.0, GeometraUtilities.solveExpression("cos(60)*2"), 1e-9);
		assertEquals(0.5, GeometraUtilities.solveExpression("sin(30)"), 1e-9);
		assertEquals(10.0, GeometraUtilities.solveExpression("10/tan(45)"), 1e-9);
		// cos of 90 degrees is zero within the 1e-9 tolerance, so the sum is 0*2+3 = 3.
		assertEquals(3.0, GeometraUtilities.solveExpression("cos(90)*2+3"), 1e-9);
	}

	@Test
	public void leadingMinusNegatesTheWholeExpressionOnce() {
		assertEquals(-5.0, GeometraUtilities.solveExpression("-(2+3)"), 1e-9);
		assertEquals(-14.0, GeometraUtilities.solveExpression("-2*(3+4)"), 1e-9);
		// The minus belongs to the first term only: 2 is negated, then 3 is added, giving 1 and
		// not -(2+3).
		assertEquals(1.0, GeometraUtilities.solveExpression("-2+3"), 1e-9);
		assertEquals(-5.0, GeometraUtilities.solveExpression("-2-3"), 1e-9);
	}

	@Test
	public void wrongOrUnfinishedFormulaIsRefusedAsNotANumber() {
		// An unknown name, a function with no bracket, an unclosed bracket and an unopened one;
		// fail reports the formula if it solves without throwing.
		for (String formula : new String[] { "2*x", "2*sin", "2*sin(3", "2*cos)" }) {
			try {
				GeometraUtilities.solveExpression(formula);
				fail(formula);
			} catch (NumberFormatException expected) {
				// the callers count it as a wrong formula
			}
		}
	}
}
