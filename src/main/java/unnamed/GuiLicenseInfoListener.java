package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * GUI: A listener the delegates to the license information window.
 */
public final class GuiLicenseInfoListener implements ActionListener {

	/**
	 * The GUI pointer is passed from the main class.
	 */
	private ShapeCollageGUI gui;
	
	/**
	 * A listener the delegates to the license information window.
	 * @param gui- The GUI to be passed to delegated functions.
	 */
	public GuiLicenseInfoListener(ShapeCollageGUI gui) {
		this.gui = gui;
	}
	
	/**
	 * Listener for the license information action.
	 * 
	 * @param e- The event.
	 */
	public final void actionPerformed(ActionEvent e) {
		// Nothing is read from the event; each trigger makes the same call, so repeated actions
		// repeat the request to show the license information.
		ShapeCollageGUI.showLicenseInfo(gui);
	}
	
}
