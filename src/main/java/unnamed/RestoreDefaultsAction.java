/*
 * Forwards each action event to ShapeCollageGUI.confirmRestoreDefaults for the GUI given at
 * construction, ignoring the event's contents.
 */
package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class RestoreDefaultsAction implements ActionListener {
	private ShapeCollageGUI gui;
	
	public RestoreDefaultsAction(ShapeCollageGUI gui) {
		this.gui = gui;
	}
	public final void actionPerformed(final ActionEvent e) {
		ShapeCollageGUI.confirmRestoreDefaults(gui);
	}
}
