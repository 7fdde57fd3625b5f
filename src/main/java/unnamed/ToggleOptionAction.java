package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class ToggleOptionAction implements ActionListener
{
	private ShapeCollageGUI gui;
	
	
	public ToggleOptionAction(ShapeCollageGUI gui)
	{
		this.gui = gui;
	}
	
	
	/**
	 * Every action event, whatever its source or command, calls
	 * ShapeCollageGUI.startUpdateCheck for the stored window.
	 */
	public final void actionPerformed(ActionEvent e)
	{
		ShapeCollageGUI.startUpdateCheck(gui);
	}
}
