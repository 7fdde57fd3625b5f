/*
 * Sends each action event to ShapeCollageGUI.refreshPreview for the window given at construction,
 * ignoring the event.
 */
package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class UndoAction implements ActionListener
{
	private ShapeCollageGUI gui;
	
	
	public UndoAction(ShapeCollageGUI gui)
	{
		this.gui = gui;
	}
	
	
	public final void actionPerformed(ActionEvent e)
	{
		ShapeCollageGUI.refreshPreview(gui);
	}
}
