/*
 * Calls ShapeCollageGUI.onOpacitySliderChanged for the stored window on every change event from
 * its source, without reading the event.
 */
package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class SelectionChangeListener implements ChangeListener
{
	private ShapeCollageGUI gui;
	
	
	public SelectionChangeListener(ShapeCollageGUI gui)
	{
		this.gui = gui;
	}
	
	
	public final void stateChanged(ChangeEvent e)
	{
		ShapeCollageGUI.onOpacitySliderChanged(gui);
	}
}
