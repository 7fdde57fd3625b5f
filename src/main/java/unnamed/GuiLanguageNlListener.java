package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * GUI: A listener the delegates to the function for setting the language to Dutch.
 */
public final class GuiLanguageNlListener implements ActionListener {

	/**
	 * The GUI pointer is passed from the main class.
	 */
	private ShapeCollageGUI gui;
	
	/**
	 * A listener the delegates to the function for setting the language to Dutch.
	 * @param gui- The GUI to be passed to delegated functions.
	 */
	public GuiLanguageNlListener(ShapeCollageGUI gui) {
		this.gui = gui;
	}
	
	/**
	 * Listener for the language-change action.
	 * 
	 * @param e- The event.
	 */
	public final void actionPerformed(ActionEvent e) {
		// This is always Dutch; the event's source and command are ignored, so any control using
		// this listener has the same effect.
		ShapeCollageGUI.setLanguageNl(gui);
	}
	
}
