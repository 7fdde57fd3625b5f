/*
 * Sends each action event to ShapeCollageGUI.showLoadShapeDialog for the window given at
 * construction, ignoring the event.
 */
package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class ZoomAction implements ActionListener
{
	private ShapeCollageGUI gui;
	
	
	public ZoomAction(ShapeCollageGUI gui)
	{
		this.gui = gui;
	}
	
	
	public final void actionPerformed(ActionEvent e)
	{
		ShapeCollageGUI.showLoadShapeDialog(gui);
	}
}
