package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * GUI: A listener the delegates to the function for setting the language to French.
 */
public final class GuiLanguageFrListener implements ActionListener {

	/**
	 * The GUI pointer is passed from the main class.
	 */
	private ShapeCollageGUI gui;
	
	/**
	 * A listener the delegates to the function for setting the language to French.
	 * @param gui- The GUI to be passed to delegated functions.
	 */
	public GuiLanguageFrListener(ShapeCollageGUI gui) {
		this.gui = gui;
	}
	
	/**
	 * Listener for the language-change action.
	 * 
	 * @param e- The event.
	 */
	public final void actionPerformed(ActionEvent e) {
		// This is fixed to French and the event is ignored, so the same call happens whichever
		// component fired it.
		ShapeCollageGUI.setLanguageFr(gui);
	}
	
}
