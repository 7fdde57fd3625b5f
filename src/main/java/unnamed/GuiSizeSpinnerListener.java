package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * GUI: A listener the delegates to the function when the size spinner changes.
 */
public final class GuiSizeSpinnerListener implements ChangeListener {
	
	/**
	 * The GUI pointer is passed from the main class.
	 */
	private ShapeCollageGUI gui;
	
	/**
	 * A listener the delegates to the function when the size spinner changes.
	 * @param gui- The GUI to be passed to delegated functions.
	 */
	public GuiSizeSpinnerListener(ShapeCollageGUI gui) {
		this.gui = gui;
	}
	
	/**
	 * The size spinner listener.
	 * 
	 * @param arg- The event.
	 */
    public final void stateChanged(ChangeEvent arg) {
    	// This is called for each model change, typed or stepped with the arrows; the event is
    	// dropped and only the GUI is passed.
    	ShapeCollageGUI.onBrushSpinnerChanged(gui);
    }
    
}
