package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * GUI: A listener the delegates to the function for setting the language to Russian.
 */
public final class GuiLanguageRuListener implements ActionListener {

	/**
	 * The GUI pointer is passed from the main class.
	 */
	private ShapeCollageGUI gui;
	
	/**
	 * A listener the delegates to the function for setting the language to Russian.
	 * @param gui- The GUI to be passed to delegated functions.
	 */
	public GuiLanguageRuListener(ShapeCollageGUI gui) {
		this.gui = gui;
	}
	
	/**
	 * Listener for the language-change action.
	 * 
	 * @param e- The event.
	 */
	public final void actionPerformed(ActionEvent e) {
		// This is Russian only; the event is not inspected, so the result is the same whichever
		// component fired the action.
		ShapeCollageGUI.setLanguageRu(gui);
	}
	
}
