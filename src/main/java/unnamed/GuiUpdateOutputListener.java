package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * GUI: A listener the delegates to the function for updating the output.
 */
public final class GuiUpdateOutputListener implements ActionListener {

	/**
	 * The GUI pointer is passed from the main class.
	 */
	private ShapeCollageGUI gui;
	
	/**
	 * A listener the delegates to the function for updating the output.
	 * @param gui- The GUI to be passed to delegated functions.
	 */
	public GuiUpdateOutputListener(ShapeCollageGUI gui) {
		this.gui = gui;
	}
	
	/**
	 * Listener for the output update action.
	 * 
	 * @param e- The event.
	 */
	public final void actionPerformed(ActionEvent e) {
		// Nothing is read from the event; every trigger runs the same update on the GUI given at
		// construction.
		ShapeCollageGUI.updateOutput(gui);
	}
	
}
