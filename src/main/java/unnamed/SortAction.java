/*
 * Sends each action event to ShapeCollageGUI.ensureOutputAndRefresh for the window given at
 * construction, ignoring the event.
 */
package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class SortAction implements ActionListener
{
	private ShapeCollageGUI gui;
	
	
	public SortAction(ShapeCollageGUI gui)
	{
		this.gui = gui;
	}
	
	
	public final void actionPerformed(ActionEvent e)
	{
		ShapeCollageGUI.ensureOutputAndRefresh(gui);
	}
}
