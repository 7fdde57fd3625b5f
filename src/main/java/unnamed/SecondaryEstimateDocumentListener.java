/*
 * Calls ShapeCollageGUI.invokeUpdateEstimate on the held GUI whenever text is inserted into or
 * removed from the watched document.
 */
package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public final class SecondaryEstimateDocumentListener implements DocumentListener {
	private ShapeCollageGUI gui;
	
	public SecondaryEstimateDocumentListener(ShapeCollageGUI gui) {
		this.gui = gui;
	}
	/**
	 * Swing fires this only for attribute changes, which do not alter the text, so the estimate is
	 * left alone.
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
