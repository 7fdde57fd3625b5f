package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * GUI: A listener the delegates to the function for updating photo state.
 */
public final class GuiUpdatePhotoStateListener implements ActionListener {

	/**
	 * The GUI pointer is passed from the main class.
	 */
	private ShapeCollageGUI gui;
	
	/**
	 * A listener the delegates to the function for updating photo state.
	 * @param gui- The GUI to be passed to delegated functions.
	 */
	public GuiUpdatePhotoStateListener(ShapeCollageGUI gui) {
		this.gui = gui;
	}

	/**
	 * Listener for the photo state update action.
	 * 
	 * @param event- The event.
	 */
	public final void actionPerformed(ActionEvent event) {
		// The event's source and command are ignored; each trigger repeats the same update call on
		// the stored GUI reference.
		ShapeCollageGUI.updatePhotoState(gui);
	}
	
}
