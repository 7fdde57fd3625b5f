package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * GUI: A listener the delegates to the function for setting the language to English.
 */
public final class GuiLanguageEnListener implements ActionListener {

	/**
	 * The GUI pointer is passed from the main class.
	 */
	private ShapeCollageGUI gui;
	
	/**
	 * A listener the delegates to the function for setting the language to English.
	 * @param gui- The GUI to be passed to delegated functions.
	 */
	public GuiLanguageEnListener(ShapeCollageGUI gui) {
		this.gui = gui;
	}
	
	/**
	 * Listener for the language-change action.
	 * 
	 * @param e- The event.
	 */
	public final void actionPerformed(ActionEvent e) {
		// This is hard-wired to English; the event's source and command are ignored, so any
		// component registered with it has the same effect.
		ShapeCollageGUI.setLanguageEn(gui);
	}
	
}
