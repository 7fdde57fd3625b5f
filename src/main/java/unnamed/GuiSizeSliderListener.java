package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * GUI: A listener the delegates to the function when the size slider moves.
 */
public final class GuiSizeSliderListener implements ChangeListener {
	
	/**
	 * The GUI pointer is passed from the main class.
	 */
	private ShapeCollageGUI gui;
	
	/**
	 * A listener the delegates to the function when the size slider moves.
	 * @param gui- The GUI to be passed to delegated functions.
	 */
	public GuiSizeSliderListener(ShapeCollageGUI gui) {
		this.gui = gui;
	}
	
	/**
	 * The size slider listener.
	 * 
	 * @param arg- The event.
	 */
    public final void stateChanged(ChangeEvent arg) {
    	// This is called for each change, including every step while the knob is dragged; the
    	// event is dropped and only the GUI is passed.
    	ShapeCollageGUI.onBrushSliderChanged(gui);
    }
    
}
