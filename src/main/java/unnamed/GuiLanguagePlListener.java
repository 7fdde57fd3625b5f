package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * GUI: A listener the delegates to the function for setting the language to Polish.
 */
public final class GuiLanguagePlListener implements ActionListener {

	/**
	 * The GUI pointer is passed from the main class.
	 */
	private ShapeCollageGUI gui;
	
	/**
	 * A listener the delegates to the function for setting the language to Polish.
	 * @param gui- The GUI to be passed to delegated functions.
	 */
	public GuiLanguagePlListener(ShapeCollageGUI gui) {
		this.gui = gui;
	}
	
	/**
	 * Listener for the language-change action.
	 * 
	 * @param e- The event.
	 */
	public final void actionPerformed(ActionEvent e) {
		// This is always Polish; the event is ignored, and every trigger repeats the same call
		// with the GUI given at construction.
		ShapeCollageGUI.setLanguagePl(gui);
	}
	
}
