package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class OpenAction implements ActionListener
{
	private ShapeCollageGUI gui;
	
	
	public OpenAction(ShapeCollageGUI gui)
	{
		this.gui = gui;
	}
	
	
	/**
	 * Each action calls ShapeCollageGUI.onShapeTypeSelected for the stored window, ignoring the event.
	 */
	public final void actionPerformed(ActionEvent e)
	{
		ShapeCollageGUI.onShapeTypeSelected(gui);
	}
}
