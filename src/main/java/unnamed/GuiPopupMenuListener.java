package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * GUI: A listener the delegates to the function for updating the selection buttons
 * when the popup menu becomes visible.
 */
public final class GuiPopupMenuListener implements PopupMenuListener {
	
	/**
	 * The GUI pointer is passed from the main class.
	 */
	private ShapeCollageGUI gui;
	
	/**
	 * A listener the delegates to the function for updating the selection buttons
	 * when the popup menu becomes visible.
	 * @param gui- The GUI to be passed to delegated functions.
	 */
	public GuiPopupMenuListener(ShapeCollageGUI gui) {
		this.gui = gui;
	}
	
	/**
	 * Updates the selection buttons before the popup menu appears.
	 * 
	 * @param e- The event.
	 */
    public final void popupMenuWillBecomeVisible(PopupMenuEvent e) {
    	// This runs before the popup is shown, so the buttons are updated before they become
    	// visible. The other two callbacks are deliberately empty.
    	ShapeCollageGUI.updateSelectionButtons(gui);
    }
    
    /**
	 * An empty event listener (required by interface).
	 * 
	 * @param e- The event.
	 */
    public final void popupMenuCanceled(PopupMenuEvent e) {
    	// Do nothing
    }
    
    /**
	 * An empty event listener (required by interface).
	 * 
	 * @param e- The event.
	 */
    public final void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
    	// Do nothing
    }
    
}
