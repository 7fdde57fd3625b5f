package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * GUI: A listener the delegates to the function for setting the language to Spanish.
 */
public final class GuiLanguageEsListener implements ActionListener {

	/**
	 * The GUI pointer is passed from the main class.
	 */
	private ShapeCollageGUI gui;
	
	/**
	 * A listener the delegates to the function for setting the language to Spanish.
	 * @param gui- The GUI to be passed to delegated functions.
	 */
	public GuiLanguageEsListener(ShapeCollageGUI gui) {
		this.gui = gui;
	}
	
	/**
	 * Listener for the language-change action.
	 * 
	 * @param e- The event.
	 */
	public final void actionPerformed(ActionEvent e) {
		// This always requests Spanish; the event's source and command are not read, so the
		// outcome does not depend on the triggering control.
		ShapeCollageGUI.setLanguageEs(gui);
	}
	
}
