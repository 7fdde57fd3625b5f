package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * GUI: A listener the delegates to the function for setting the language to Norwegian.
 */
public final class GuiLanguageNoListener implements ActionListener {

	/**
	 * The GUI pointer is passed from the main class.
	 */
	private ShapeCollageGUI gui;
	
	/**
	 * A listener the delegates to the function for setting the language to Norwegian.
	 * @param gui- The GUI to be passed to delegated functions.
	 */
	public GuiLanguageNoListener(ShapeCollageGUI gui) {
		this.gui = gui;
	}
	
	/**
	 * Listener for the language-change action.
	 * 
	 * @param e- The event.
	 */
	public final void actionPerformed(ActionEvent e) {
		// This is Norwegian only; the event is not inspected, so repeated triggers simply call the
		// setter again with the same GUI.
		ShapeCollageGUI.setLanguageNo(gui);
	}
	
}
