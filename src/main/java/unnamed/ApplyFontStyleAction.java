/*
 * Forwards each action event to ShapeCollageGUI.applyFontStyle for the GUI passed at construction,
 * without reading the event itself.
 */
package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class ApplyFontStyleAction implements ActionListener {
	private ShapeCollageGUI gui;
	
	public ApplyFontStyleAction(ShapeCollageGUI gui) {
		this.gui = gui;
	}
	public final void actionPerformed(final ActionEvent e) {
		ShapeCollageGUI.applyFontStyle(gui);
	}
}
