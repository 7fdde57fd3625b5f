/*
 * Sends each action event to ShapeCollageGUI.onCancelClicked for the window given at construction;
 * the event itself is never read.
 */
package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class ApplyOptionAction implements ActionListener
{
	private ShapeCollageGUI gui;
	
	
	public ApplyOptionAction(ShapeCollageGUI gui)
	{
		this.gui = gui;
	}
	
	
	public final void actionPerformed(ActionEvent e)
	{
		ShapeCollageGUI.onCancelClicked(gui);
	}
}
