package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class ExportAction implements ActionListener
{
	private ShapeCollageGUI gui;
	
	
	public ExportAction(ShapeCollageGUI gui)
	{
		this.gui = gui;
	}
	
	
	/**
	 * Each action calls ShapeCollageGUI.useDrawing for the stored window, ignoring the event.
	 */
	public final void actionPerformed(ActionEvent e)
	{
		ShapeCollageGUI.useDrawing(gui);
	}
}
