package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * GUI: A listener the delegates to MouseListener-like functions within the GUI.
 */
public final class GuiMouseListener extends MouseAdapter {
	
	/**
	 * The GUI pointer is passed from the main class.
	 */
	private ShapeCollageGUI gui;
	
	/**
	 * A listener the delegates to MouseListener-like functions within the GUI.
	 * @param gui- The GUI to be passed to delegated functions.
	 */
	public GuiMouseListener(ShapeCollageGUI gui) {
		this.gui = gui;
	}
	
	/**
	 * The GUI mouse-click listener.
	 * 
	 * @param e- The event.
	 */
    @Override
    public final void mouseClicked(MouseEvent e) {
    	// No click count or button is checked here, so every click, single or double, reaches the
    	// handler.
    	ShapeCollageGUI.onListDoubleClick(gui, e);
    }
    
	/**
	 * The GUI mouse-press listener. 
	 * 
	 * @param e- The event.
	 */
    @Override
    public final void mousePressed(MouseEvent e) {
    	// This fires on press rather than click, and presses of any button are forwarded
    	// unfiltered.
    	ShapeCollageGUI.onListRightClick(gui, e);
    }
    
}
