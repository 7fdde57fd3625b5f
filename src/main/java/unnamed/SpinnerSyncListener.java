/*
 * Forwards each change event to ShapeCollageGUI.syncSpinnerFromSlider for the GUI held since
 * construction, without inspecting the event.
 */
package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class SpinnerSyncListener implements ChangeListener {
	private ShapeCollageGUI gui;
	
	public SpinnerSyncListener(ShapeCollageGUI gui) {
		this.gui = gui;
	}
	public final void stateChanged(final ChangeEvent e) {
		ShapeCollageGUI.syncSpinnerFromSlider(gui);
	}
}
