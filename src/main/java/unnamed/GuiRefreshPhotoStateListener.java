package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * GUI: A listener the delegates to the function for refreshing the photo state.
 */
public final class GuiRefreshPhotoStateListener implements ActionListener {

	/**
	 * The GUI pointer is passed from the main class.
	 */
	private ShapeCollageGUI gui;
	
	/**
	 * A listener the delegates to the function for refreshing the photo state.
	 * @param gui- The GUI to be passed to delegated functions.
	 */
	public GuiRefreshPhotoStateListener(ShapeCollageGUI gui) {
		this.gui = gui;
	}
	
	/**
	 * Listener for the photo state refresh action.
	 * 
	 * @param e- The event.
	 */
	public final void actionPerformed(ActionEvent e) {
		// Nothing is read from the event, so every registered control causes the same refresh of
		// the GUI given at construction.
		ShapeCollageGUI.refreshPhotoState(gui);
	}
	
}
