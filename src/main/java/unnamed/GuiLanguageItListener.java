package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * GUI: A listener the delegates to the function for setting the language to Italian.
 */
public final class GuiLanguageItListener implements ActionListener {

	/**
	 * The GUI pointer is passed from the main class.
	 */
	private ShapeCollageGUI gui;
	
	/**
	 * A listener the delegates to the function for setting the language to Italian.
	 * @param gui- The GUI to be passed to delegated functions.
	 */
	public GuiLanguageItListener(ShapeCollageGUI gui) {
		this.gui = gui;
	}
	
	/**
	 * Listener for the language-change action.
	 * 
	 * @param e- The event.
	 */
	public final void actionPerformed(ActionEvent e) {
		// This is always Italian; nothing is taken from the event, so the setter gets the same GUI
		// reference on every call.
		ShapeCollageGUI.setLanguageIt(gui);
	}
	
}
