/*
 * Forwards each change event to ShapeCollageGUI.syncSkewSpinnerFromSlider for the GUI held since
 * construction; the event's source is not inspected.
 */
package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class SkewSpinnerSyncListener implements ChangeListener {
	private ShapeCollageGUI gui;
	
	public SkewSpinnerSyncListener(ShapeCollageGUI gui) {
		this.gui = gui;
	}
	public final void stateChanged(final ChangeEvent e) {
		ShapeCollageGUI.syncSkewSpinnerFromSlider(gui);
	}
}
