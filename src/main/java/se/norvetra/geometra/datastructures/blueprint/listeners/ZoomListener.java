/*
 * Implements a rubber-band zoom. A left press and drag collect points into a temporary ZoomDrawing
 * shown through geoSubject. The release removes that drawing and, if the box is big enough, zooms
 * onto it. doZoom() computes the target zoom and centre into zoomIn and centerPoint. The doZoom
 * runnable applies them on the Swing event thread, and a second thread then runs doZoomUpdate so
 * observers learn the new zoom.
 */
package se.norvetra.geometra.datastructures.blueprint.listeners;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import org.icepdf.ri.common.views.painting.core.Blueprint;
import org.icepdf.ri.common.views.painting.core.BlueprintPage;
import org.icepdf.ri.common.views.painting.drawings.GeometraDrawing;

import se.norvetra.geometra.datastructures.blueprint.PDFController;
import se.norvetra.geometra.datastructures.drawings.ZoomDrawing;

public class ZoomListener extends GeometraMouseAdapter {

	private final PDFController controller;
	private GeometraDrawing zoomDrawing;
	private final Blueprint blueprint;

	private double zoomIn;
	private Point2D centerPoint;

	public ZoomListener(PDFController controller) {
		this.controller = controller;
		this.blueprint = controller.getBlueprint();

	}

	@Override
	public String toString() {
		return "ZoomDrawingListener";
	}

	@Override
	public void mousePressed(MouseEvent event) {

		if (event.getButton() == MouseEvent.BUTTON1) {

			/** Nollställ ritstaten */
			this.geoManager.setDrawingState(this.blueprint, BlueprintPage.DrawingState.NORMAL);

			if (this.zoomDrawing == null) {
				this.zoomDrawing = new ZoomDrawing();
				this.geoSubject.add(this.zoomDrawing, this);
			}
			this.zoomDrawing.addPoint(event.getPoint());
			this.geoSubject.update(this.zoomDrawing, this);
		}
	}

	@Override
	public void mouseDragged(MouseEvent event) {

		// Drag creates the drawing too, so a drag whose press was not a left click still draws a
		// box.
		if (this.zoomDrawing == null) {
			this.zoomDrawing = new ZoomDrawing();
			this.geoSubject.add(this.zoomDrawing, this);
		}
		this.zoomDrawing.addPoint(event.getPoint());
		this.geoSubject.update(this.zoomDrawing, this);

	}

	@Override
	public void mouseReleased(MouseEvent event) {

		if (this.zoomDrawing != null) {
			this.zoomDrawing.addPoint(event.getPoint());
			// Only the first two points returned by the drawing define the box.
			Point2D startP = this.zoomDrawing.getPoints().get(0);
			Point2D endP = this.zoomDrawing.getPoints().get(1);

			this.geoSubject.remove(this.zoomDrawing, this);

			/** Kolla att det inte är samma punkt som clickats. */
			if (startP.distance(endP) > 10 / this.controller.getUserZoom()) {
				doZoom();
			}
			this.zoomDrawing = null;
		}
	}

	private void doZoom() {
		double scaleModifier = 0.6d;
		float userZoom = this.controller.getUserZoom();
		Point2D startP = null;
		Point2D endP = null;

		// A rotated view (rotation neither 0 nor ±360) uses the raw points, and its local zoom
		// becomes 1 above zoom 1 and 0 below it. An unrotated view at zoom 1 maps the points with
		// blueprintToComponent. Any other case keeps the raw points and the real zoom.
		if (this.controller.getUserRotation() != 0 && Math.abs(this.controller.getUserRotation()) != 360f && this.controller.getUserZoom() == 1f) {
			startP = this.zoomDrawing.getPoints().get(0);
			endP = this.zoomDrawing.getPoints().get(1);
		} else if (this.controller.getUserRotation() != 0 && Math.abs(this.controller.getUserRotation()) != 360f && this.controller.getUserZoom() > 1f) {
			startP = this.zoomDrawing.getPoints().get(0);
			endP = this.zoomDrawing.getPoints().get(1);
			userZoom = 1f;
		} else if (this.controller.getUserRotation() != 0 && Math.abs(this.controller.getUserRotation()) != 360f && this.controller.getUserZoom() < 1f) {
			startP = this.zoomDrawing.getPoints().get(0);
			endP = this.zoomDrawing.getPoints().get(1);
			userZoom = 0f;
		} else if (this.controller.getUserZoom() == 1f && (this.controller.getUserRotation() == 0 || Math.abs(this.controller.getUserRotation()) == 360f)) {
			startP = this.geoManager.blueprintToComponent(this.zoomDrawing.getPoints().get(0));
			endP = this.geoManager.blueprintToComponent(this.zoomDrawing.getPoints().get(1));
		} else {
			startP = this.zoomDrawing.getPoints().get(0);
			endP = this.zoomDrawing.getPoints().get(1);
		}

		// Only a local zoom of exactly 1 takes this path, meaning zoom 1 at any rotation or a
		// rotated view zoomed in; every other case uses the reset path below.
		if (userZoom == 1) {
			scaleModifier = 0.6d;
			/** Beräkna zoomfaktorn baserad på storlek på box */
			double width = Math.abs(startP.getX() - endP.getX());
			double height = Math.abs(startP.getY() - endP.getY());
			double maxX = (startP.getX() > endP.getX() ? startP.getX() : endP.getX());
			double maxY = (startP.getY() > endP.getY() ? startP.getY() : endP.getY());

			float viewHeight = this.controller.getViewContainer().getHeight();
			float viewWidth = this.controller.getViewContainer().getWidth();

			double drawingFactor = (width > height ? width : height);
			double controllFactor = (viewWidth > viewHeight ? viewWidth : viewHeight);

			double viewToBoxRatio = controllFactor / drawingFactor;
			double boxToViewRatio = drawingFactor / controllFactor;
			// scaleFactor is the larger of the two ratios, so it is at least 1: a 100-wide box in
			// an 800-wide view gives 8, and a 1000-wide box gives 1.25.
			double scaleFactor = (viewToBoxRatio > boxToViewRatio ? viewToBoxRatio : boxToViewRatio);

			// This uses the controller's real zoom, not the local value; at zoom 1 the 100-in-800
			// box gives 8 × 0.6 = 4.8.
			double realZoom = (this.controller.getUserZoom() * scaleFactor) * scaleModifier;

			// If the 0.6 damping would give less than 1, it is dropped: 1.25 × 0.6 = 0.75 becomes
			// 1.25.
			if (realZoom < 1d) {
				realZoom = this.controller.getUserZoom() * scaleFactor;
			}

			/** Beräkna mittpunkten i rektangeln */
			double middleX = maxX - width / 2;
			// Max minus half the side is the box centre, e.g. x from 40 to 140 gives 90.
			double middleY = maxY - height / 2;
			this.centerPoint = new Point2D.Double(middleX, middleY);
			System.out.println("CENTER POINT: " + this.centerPoint);
			this.zoomIn = realZoom;

			// invokeAndWait may not be called on the event thread, where mouseReleased runs, so a
			// worker thread waits on the zoom runnable instead.
			Thread zoomThread = new Thread() {
				@Override
				public void run() {
					try {
						SwingUtilities.invokeAndWait(ZoomListener.this.doZoom);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				}
			};
			zoomThread.start();

			Thread zoomUpdateThread = new Thread() {
				@Override
				public void run() {
					try {
						// The update waits for the zoom, so observers get the new zoom.
						zoomThread.join();
						SwingUtilities.invokeAndWait(ZoomListener.this.doZoomUpdate);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				}
			};
			zoomUpdateThread.start();
		} else {
			double width = Math.abs(startP.getX() - endP.getX());
			double height = Math.abs(startP.getY() - endP.getY());
			double maxX = (startP.getX() > endP.getX() ? startP.getX() : endP.getX());
			double maxY = (startP.getY() > endP.getY() ? startP.getY() : endP.getY());

			float viewHeight = this.controller.getViewContainer().getHeight();
			float viewWidth = this.controller.getViewContainer().getWidth();

			double drawingFactor = (width > height ? width : height);
			double controllFactor = (viewWidth > viewHeight ? viewWidth : viewHeight);

			double viewToBoxRatio = controllFactor / drawingFactor;
			double boxToViewRatio = drawingFactor / controllFactor;
			double scaleFactor = (viewToBoxRatio > boxToViewRatio ? viewToBoxRatio : boxToViewRatio);

			// Here the box is scaled against zoom 1 and the damping always applies, so 100-in-800
			// gives 4.8 whatever the current zoom, and 1.25 gives 0.75.
			double realZoom = (1 * scaleFactor) * scaleModifier;

			/** Beräkna mittpunkten i rektangeln */
			double middleX = maxX - width / 2;
			double middleY = maxY - height / 2;
			Point2D middlePoint = new Point2D.Double(middleX, middleY);

			// The zoom is set to 1 at once, before the queued runnable applies realZoom.
			this.controller.setZoom(1f);

			this.zoomIn = realZoom;
			this.centerPoint = middlePoint;

			Thread zoomThread = new Thread() {
				@Override
				public void run() {
					try {
						SwingUtilities.invokeAndWait(ZoomListener.this.doZoom);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				}
			};
			zoomThread.start();

			Thread zoomUpdateThread = new Thread() {
				@Override
				public void run() {
					try {
						// The update waits for the zoom, so observers get the new zoom.
						zoomThread.join();
						SwingUtilities.invokeAndWait(ZoomListener.this.doZoomUpdate);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				}
			};
			zoomUpdateThread.start();

		}

	}

	/**
	 * This field shares its name with the doZoom() method; ZoomListener.this.doZoom in the threads
	 * refers to this Runnable.
	 */
	private final Runnable doZoom = new Runnable() {
		@Override
		public void run() {
			// The centre is truncated to whole pixels, and the zoom is narrowed to float.
			ZoomListener.this.controller.setZoom((float) ZoomListener.this.zoomIn, new Point((int) ZoomListener.this.centerPoint.getX(), (int) ZoomListener.this.centerPoint
					.getY()), false);
		}
	};

	private final Runnable doZoomUpdate = new Runnable() {
		@Override
		public void run() {
			// The zoom is read back from the controller, so observers get the value in force after
			// the zoom has run.
			ZoomListener.this.geoSubject.zoomUpdate(ZoomListener.this.controller.getUserZoom(), ZoomListener.this);
		}
	};

}
