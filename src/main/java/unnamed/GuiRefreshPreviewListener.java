package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * GUI: A listener the delegates to the preview refresh function.
 */
public final class GuiRefreshPreviewListener implements ActionListener {

	/**
	 * The GUI pointer is passed from the main class.
	 */
	private ShapeCollageGUI gui;
	
	/**
	 * A listener the delegates to the preview refresh function.
	 * @param gui- The GUI to be passed to delegated functions.
	 */
	public GuiRefreshPreviewListener(ShapeCollageGUI gui) {
		this.gui = gui;
	}
	
	/**
	 * The preview refresh listener.
	 * 
	 * @param e- The event.
	 */
	public final void actionPerformed(ActionEvent e) {
		// The event's source and command are ignored, so every component this is registered on
		// triggers the same refresh.
		ShapeCollageGUI.refreshPreviewPanel(gui);
	}
	
}
