/*
 * Forwards every change event to ShapeCollageGUI.syncMarginSpinnerFromSlider for the GUI given at
 * construction; the event is ignored.
 */
package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class GuiChangeListener implements ChangeListener
{
	private ShapeCollageGUI gui;
	
	public GuiChangeListener(final ShapeCollageGUI gui)
	{
		this.gui = gui;
	}

	public final void stateChanged(ChangeEvent e)
	{
		ShapeCollageGUI.syncMarginSpinnerFromSlider(gui);
	}
}
