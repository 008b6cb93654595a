package se.norvetra.geometra.datastructures.drawings;

import java.util.Iterator;
import java.util.List;

import se.norvetra.geometra.datastructures.GeometraUtilities;

/**
 * This class helps the {@link SquareDrawing} to calculate the correct field
 * values for square objects, like the walls, volume and area.
 * 
 */
public class HoleDrawingCalculator {

	/**
	 * Calculates the result from the math package
	 * 
	 * @param expression
	 *            the expression to solve
	 * @return the result, 0 for an empty expression or if it could not be
	 *         solved
	 */
	private static double getResult(String expression) {
		// An empty expression yields 0, and so does any failure: a hole whose formula does not
		// solve takes nothing away.
		double resultFromMath = 0d;
		if (expression.length() != 0) {
			try {
				resultFromMath = GeometraUtilities.solveExpression(expression);
			} catch (Exception e) {
				e.getCause();
				return 0d;
			}
		}
		return resultFromMath;
	}

	/**
	 * Retrieve the total area of our holes
	 * 
	 * @param sd
	 *            a drawing square to count total area for
	 */
	protected static double getArea(SquareDrawing sd) {
		double result = 0d;
		// Every child is cast to HoleDrawing, so the owner must hold only holes.
		List<HoleDrawing> children = sd.getChildren();
		for (Iterator it = children.iterator(); it.hasNext();) {
			HoleDrawing hd = (HoleDrawing) it.next();
			// The modifier text is appended to the number and solved as one expression. An area of
			// 12.5 with modifier "*2" gives "12.5*2", which is 25.
			result = result + getResult(hd.getArea() + hd.getAreaMod());
		}
		return result;
	}

	/**
	 * Retrieve the total wall surface of our holes
	 * 
	 * @param sd
	 *            a drawing square to count total wall surface for
	 */
	protected static double getWallsurface(SquareDrawing sd) {
		double result = 0d;
		List<HoleDrawing> children = sd.getChildren();
		for (Iterator it = children.iterator(); it.hasNext();) {
			HoleDrawing hd = (HoleDrawing) it.next();
			result = result + getResult(hd.getWallSurface() + hd.getWallSurfaceMod());
		}
		return result;
	}

	/**
	 * Retrieve the total volume of our holes
	 * 
	 * @param sd
	 *            a drawing square to count total volume for
	 */
	protected static double getVolume(SquareDrawing sd) {
		double result = 0d;
		List<HoleDrawing> children = sd.getChildren();
		for (Iterator it = children.iterator(); it.hasNext();) {
			HoleDrawing hd = (HoleDrawing) it.next();
			result = result + getResult(hd.getVolume() + hd.getVolumeMod());
		}
		return result;
	}

	/**
	 * Retrieve the total distance of our holes
	 * 
	 * @param sd
	 *            a drawing square to count total distance for
	 */
	protected static double getDistance(SquareDrawing sd) {
		double result = 0d;
		List<HoleDrawing> children = sd.getChildren();
		for (Iterator it = children.iterator(); it.hasNext();) {
			HoleDrawing hd = (HoleDrawing) it.next();
			result = result + getResult(hd.getDistance() + hd.getDistanceMod());
		}
		return result;
	}
}
