/*
 * Sends each action event to ShapeCollageGUI.applyLicenseKey for the window given at construction,
 * ignoring the event.
 */
package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class SaveAction implements ActionListener
{
	private ShapeCollageGUI gui;
	
	
	public SaveAction(ShapeCollageGUI gui)
	{
		this.gui = gui;
	}
	
	
	public final void actionPerformed(ActionEvent e)
	{
		ShapeCollageGUI.applyLicenseKey(gui);
	}
}
