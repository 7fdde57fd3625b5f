package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * GUI: A listener the delegates to the function for setting the language to Portuguese.
 */
public final class GuiLanguagePtListener implements ActionListener {

	/**
	 * The GUI pointer is passed from the main class.
	 */
	private ShapeCollageGUI gui;
	
	/**
	 * A listener the delegates to the function for setting the language to Portuguese.
	 * @param gui- The GUI to be passed to delegated functions.
	 */
	public GuiLanguagePtListener(ShapeCollageGUI gui) {
		this.gui = gui;
	}
	
	/**
	 * Listener for the language-change action.
	 * 
	 * @param e- The event.
	 */
	public final void actionPerformed(ActionEvent e) {
		// This is fixed to Portuguese; nothing is read from the event, so only the stored GUI
		// reference reaches the static setter.
		ShapeCollageGUI.setLanguagePt(gui);
	}
	
}
