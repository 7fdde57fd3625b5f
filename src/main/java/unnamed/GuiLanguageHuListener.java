package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * GUI: A listener the delegates to the function for setting the language to Hungarian.
 */
public final class GuiLanguageHuListener implements ActionListener {

	/**
	 * The GUI pointer is passed from the main class.
	 */
	private ShapeCollageGUI gui;
	
	/**
	 * A listener the delegates to the function for setting the language to Hungarian.
	 * @param gui- The GUI to be passed to delegated functions.
	 */
	public GuiLanguageHuListener(ShapeCollageGUI gui) {
		this.gui = gui;
	}
	
	/**
	 * Listener for the language-change action.
	 * 
	 * @param e- The event.
	 */
	public final void actionPerformed(ActionEvent e) {
		// This is Hungarian only; the event is ignored, and only the GUI reference given at
		// construction is handed to the static setter.
		ShapeCollageGUI.setLanguageHu(gui);
	}
	
}
