/*
 * Keeps one shared record of which mouse listener drives the active PDF controller, and swaps that
 * listener when the user changes tool or page. Every start method follows the same steps: it takes
 * the active controller from the TabManager, enables or disables its menu, builds a new listener,
 * removes the controller's painting listeners, adds the new one, sets a cursor, records the
 * session and listener, and notifies GeometraSubject. switchPage replays the last recorded kind of
 * listener on whichever controller is active after a page change. The dot state is a separate
 * setting guarded by its own lock.
 */
package se.norvetra.geometra.datastructures;

import java.awt.event.MouseAdapter;

import org.icepdf.ri.common.views.DocumentViewController;

import se.norvetra.geometra.datastructures.blueprint.PDFController;
import se.norvetra.geometra.datastructures.blueprint.PDFViewController;
import se.norvetra.geometra.datastructures.blueprint.TabManager;
import se.norvetra.geometra.datastructures.blueprint.listeners.ClickSelectListener;
import se.norvetra.geometra.datastructures.blueprint.listeners.DotDrawingListener;
import se.norvetra.geometra.datastructures.blueprint.listeners.FreeMoveListener;
import se.norvetra.geometra.datastructures.blueprint.listeners.HoleDrawingListener;
import se.norvetra.geometra.datastructures.blueprint.listeners.LineDrawingListener;
import se.norvetra.geometra.datastructures.blueprint.listeners.SquareDrawingListener;
import se.norvetra.geometra.datastructures.blueprint.listeners.TextDrawingListener;
import se.norvetra.geometra.datastructures.blueprint.listeners.ZoomListener;
import se.norvetra.geometra.datastructures.blueprint.observer.GeometraSubject;
import se.norvetra.geometra.datastructures.drawings.DotDrawing;

/**
 * 
 * This class is used for starting up listeners
 * 
 */
public class PaintingStateMachine {

	/**
	 * Created eagerly when the class loads, so the TabManager and GeometraSubject instances are
	 * fetched at that point as well.
	 */
	private static PaintingStateMachine instance = new PaintingStateMachine();
	private final TabManager manager = TabManager.getInstance();
	/**
	 * Starts as SELECT even though no listener is attached until a start method runs, so
	 * getSession can report SELECT before any listener exists.
	 */
	private Session currentSession = Session.SELECT;
	/**
	 * Null until the first session starts, and while it is null switchPage does nothing.
	 */
	private MouseAdapter lastListener;
	private final GeometraSubject geoSubject = GeometraSubject.getInstance();

	/*
	 * Possible listener session
	 */
	public enum Session {
		/**
		 * RESET is not a tool of its own: it builds no listener and only clears the controller's
		 * listeners.
		 */
		DOT, SQUARE, FREE, LINE, SELECT, ZOOM, HOLE, RESET, TEXT
	}

	/**
	 * @return the instance of this {@link PaintingStateMachine}
	 */
	public static PaintingStateMachine getInstance() {
		return instance;
	}

	private PaintingStateMachine() {
	}

	/**
	 * Switches between listeners with {@code session}
	 *
	 * @param session
	 */
	public void startSession(Session session) {

		// A null session or a missing active controller makes the call do nothing, and the private
		// start methods rely on this check for a non-null controller.
		if (session != null) {
			if (manager.getActiveController() != null) {
				switch (session) {
				case DOT:
					startDotDrawingSession();
					break;
				case SQUARE:
					startSquareDrawingSession();
					break;
				case FREE:
					startFreeMoveSession();
					break;
				case LINE:
					startLineDrawingSession();
					break;
				case SELECT:
					startSelectSession();
					break;
				case ZOOM:
					startZoomSession();
					break;
				case HOLE:
					startHoleSession();
					break;
				case RESET:
					resetSession();
					break;
				case TEXT:
					startTextSession();
					break;
				}
			}
		}
	}

	/*
	 * Start new TextDrawing session
	 */
	private void startTextSession() {
		System.out.println("TextSession");
		PDFController controller = manager.getActiveController();
		controller.enableMenu();
		// Drawing listeners are built on the controller's blueprint, while the free-move and zoom
		// listeners take the controller itself.
		TextDrawingListener listener = new TextDrawingListener(controller.getBlueprint());
		controller.removePaintingListeners();
		controller.addPaintingListener(listener, listener);
		currentSession = Session.TEXT;
		lastListener = listener;
		// Observers learn of the switch only after the new listener is attached and the recorded
		// state is updated, with this machine given as the source.
		geoSubject.listenerSwitch(Session.TEXT, this);
		controller.setViewCursor(PDFViewController.CURSOR_CROSS);
	}

	/*
	 * Reset current session
	 */
	private void resetSession() {
		PDFController controller = manager.getActiveController();
		controller.removePaintingListeners();
		// currentSession and lastListener are left as they were, so a later switchPage brings back
		// the listener that was active before the reset.
		controller.setViewCursor(DocumentViewController.CURSOR_DEFAULT);
	}

	/*
	 * Starts new DotDrawing session
	 */
	private void startDotDrawingSession() {
		PDFController controller = manager.getActiveController();
		controller.enableMenu();
		DotDrawingListener listener = new DotDrawingListener(controller.getBlueprint());
		controller.removePaintingListeners();
		controller.addPaintingListener(listener, listener);
		controller.setViewCursor(PDFViewController.CURSOR_CROSS);
		currentSession = Session.DOT;
		lastListener = listener;
		geoSubject.listenerSwitch(Session.DOT, this);
	}

	/*
	 * Starts new FreeMove session
	 */
	public FreeMoveListener startFreeMoveSession() {
		PDFController controller = manager.getActiveController();
		// The free-move and zoom sessions disable the controller menu, while the drawing and
		// select sessions enable it.
		controller.disableMenu();
		FreeMoveListener listener = new FreeMoveListener(controller);
		controller.removePaintingListeners();
		controller.addPaintingListener(listener, listener);
		controller.setViewCursor(DocumentViewController.CURSOR_HAND_OPEN);
		currentSession = Session.FREE;
		lastListener = listener;
		geoSubject.listenerSwitch(Session.FREE, this);
		// Public and returning the listener so a caller can work with it directly. Unlike
		// startSession, this method does not check for an active controller, so the caller must
		// make sure one exists.
		return listener;
	}

	/**
	 * Sets current session cursor
	 * 
	 * @param cursor
	 */
	public void setViewCursor(int cursor) {
		// Passes the cursor to the TabManager rather than to one controller.
		manager.setViewCursor(cursor);
	}

	/*
	 * Starts new LineDrawingSession
	 */
	private void startLineDrawingSession() {
		PDFController controller = manager.getActiveController();
		controller.enableMenu();
		LineDrawingListener listener = new LineDrawingListener(controller.getBlueprint());
		controller.removePaintingListeners();
		controller.addPaintingListener(listener, listener);
		controller.setViewCursor(PDFViewController.CURSOR_CROSS);
		currentSession = Session.LINE;
		lastListener = listener;
		geoSubject.listenerSwitch(Session.LINE, this);
	}

	/*
	 * Starts new SelectSession
	 */
	private void startSelectSession() {
		PDFController controller = manager.getActiveController();
		if (controller != null) {
			controller.enableMenu();
			ClickSelectListener listener = new ClickSelectListener(controller.getBlueprint());
			controller.removePaintingListeners();
			controller.addPaintingListener(listener, listener);
			controller.setViewCursor(DocumentViewController.CURSOR_DEFAULT);
			currentSession = Session.SELECT;
			lastListener = listener;
			geoSubject.listenerSwitch(Session.SELECT, this);
		}
	}

	/**
	 * Used when switching pages
	 */
	public void switchPage() {
		if (manager.getActiveController() != null) {
			// A fresh listener of the same kind is built because the old one was constructed for
			// the previous page's blueprint or controller. With no active controller, or no
			// session started yet, nothing changes.
			if (lastListener instanceof SquareDrawingListener) {
				startSquareDrawingSession();
			} else if (lastListener instanceof ZoomListener) {
				startZoomSession();
			} else if (lastListener instanceof HoleDrawingListener) {
				startHoleSession();
			} else if (lastListener instanceof ClickSelectListener) {
				startSelectSession();
			} else if (lastListener instanceof LineDrawingListener) {
				startLineDrawingSession();
			} else if (lastListener instanceof FreeMoveListener) {
				startFreeMoveSession();
			} else if (lastListener instanceof DotDrawingListener) {
				startDotDrawingSession();
			} else if(lastListener instanceof TextDrawingListener){
				startTextSession();
			}
		}
	}

	/*
	 * Starts new SquareDrawingSession
	 */
	private void startSquareDrawingSession() {
		PDFController controller = manager.getActiveController();
		controller.enableMenu();
		SquareDrawingListener listener = new SquareDrawingListener(controller.getBlueprint());
		controller.removePaintingListeners();
		controller.addPaintingListener(listener, listener);
		// The session is recorded and observers are notified before the cross cursor is set, the
		// reverse of the dot, line and hole sessions.
		currentSession = Session.SQUARE;
		lastListener = listener;
		geoSubject.listenerSwitch(Session.SQUARE, this);
		controller.setViewCursor(PDFViewController.CURSOR_CROSS);
	}

	/*
	 * Starts new ZoomSession
	 */
	private void startZoomSession() {
		PDFController controller = manager.getActiveController();
		controller.disableMenu();
		ZoomListener listener = new ZoomListener(controller);
		controller.removePaintingListeners();
		controller.addPaintingListener(listener, listener);
		controller.setViewCursor(DocumentViewController.CURSOR_ZOOM_IN);
		currentSession = Session.ZOOM;
		lastListener = listener;
		geoSubject.listenerSwitch(Session.ZOOM, this);
	}

	/*
	 * Start new HoleSession
	 */
	private void startHoleSession() {
		PDFController controller = manager.getActiveController();
		controller.enableMenu();
		HoleDrawingListener listener = new HoleDrawingListener(controller.getBlueprint());
		controller.removePaintingListeners();
		controller.addPaintingListener(listener, listener);
		controller.setViewCursor(PDFViewController.CURSOR_CROSS);
		currentSession = Session.HOLE;
		lastListener = listener;
		geoSubject.listenerSwitch(Session.HOLE, this);
	}

	/**
	 * Gets current session
	 * 
	 * @return The current session type as {@link Session}
	 */
	public Session getSession() {
		return currentSession;
	}

	/**
	 * Kept apart from the session: it starts at SQUARE, and no session switch changes it.
	 */
	private DotDrawing.DotState currentDotState = DotDrawing.DotState.SQUARE;
	/**
	 * A dedicated lock guards currentDotState only. The session and listener fields are read and
	 * written without it.
	 */
	private final Object syncObjectCurrentDotState = new Object();

	/**
	 * Gets the current {@link DotDrawing.DotState}
	 * 
	 * @return the current {@link DotDrawing.DotState}
	 */
	public DotDrawing.DotState getDotState() {
		synchronized (syncObjectCurrentDotState) {
			return currentDotState;
		}
	}

	/**
	 * Sets the {@link DotDrawing.DotState}
	 * @param ds
	 */
	public void setDotState(DotDrawing.DotState ds) {
		synchronized (syncObjectCurrentDotState) {
			currentDotState = ds;
		}
	}
}
