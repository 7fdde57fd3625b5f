/*
 * Calls ShapeCollageGUI.onFontFamilyChanged on the held GUI for every selection event;
 * getValueIsAdjusting is not checked, so one drag can trigger several calls.
 */
package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class FontFamilySelectionListener implements ListSelectionListener {
	private ShapeCollageGUI gui;
	
	public FontFamilySelectionListener(ShapeCollageGUI gui) {
		this.gui = gui;
	}
	public final void valueChanged(final ListSelectionEvent e) {
		ShapeCollageGUI.onFontFamilyChanged(gui);
	}
}
