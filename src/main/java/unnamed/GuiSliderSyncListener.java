package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * GUI: A listener the delegates to the function for making the slider match the associated spinner.
 */
public final class GuiSliderSyncListener implements ChangeListener {
	
	/**
	 * The GUI pointer is passed from the main class.
	 */
	private ShapeCollageGUI gui;
	
	/**
	 * A listener the delegates to the function for making the slider match the associated spinner.
	 * @param gui- The GUI to be passed to delegated functions.
	 */
	public GuiSliderSyncListener(ShapeCollageGUI gui) {
		this.gui = gui;
	}
	
	/**
	 * The spinner change listener.
	 * 
	 * @param arg- The event.
	 */
    public final void stateChanged(ChangeEvent arg) {
    	// This is called for every change, typed or stepped; the event is dropped, so the handler
    	// gets only the GUI reference stored at construction.
    	ShapeCollageGUI.syncSliderFromSpinner(gui);
    }
    
}
