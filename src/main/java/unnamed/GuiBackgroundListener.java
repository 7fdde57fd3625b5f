package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * GUI: A listener the delegates to the background colour-change function.
 */
public final class GuiBackgroundListener implements ActionListener {

	/**
	 * The GUI pointer is passed from the main class.
	 */
	private ShapeCollageGUI gui;
	
	/**
	 * A listener the delegates to the background colour-change function.
	 * @param gui- The GUI to be passed to delegated functions.
	 */
	public GuiBackgroundListener(ShapeCollageGUI gui) {
		this.gui = gui;
	}
	
	/**
	 * Listener for the background colour-change action.
	 * 
	 * @param e- The event.
	 */
	public final void actionPerformed(ActionEvent e) {
		// The chosen colour is not read from the event; the event is dropped, and only the GUI
		// given at construction is passed.
		ShapeCollageGUI.onBackgroundChanged(gui);
	}
	
}
