/*
 * Calls ShapeCollageGUI.invokeUpdateEstimate on the held GUI whenever text is inserted into or
 * removed from the watched document.
 */
package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public final class EstimateDocumentListener implements DocumentListener {
	private ShapeCollageGUI gui;
	
	public EstimateDocumentListener(ShapeCollageGUI gui) {
		this.gui = gui;
	}
	/**
	 * Swing fires this only for attribute changes, which leave the text as it was, so no estimate
	 * refresh is needed.
	 */
	public final void changedUpdate(final DocumentEvent e) {
		// Ignore this
	}
	public final void removeUpdate(final DocumentEvent e) {
		ShapeCollageGUI.invokeUpdateEstimate(gui);
	}
	public final void insertUpdate(final DocumentEvent e) {
		ShapeCollageGUI.invokeUpdateEstimate(gui);
	}
}
