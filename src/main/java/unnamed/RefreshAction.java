package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class RefreshAction implements ActionListener
{
	private ShapeCollageGUI gui;
	
	
	public RefreshAction(ShapeCollageGUI gui)
	{
		this.gui = gui;
	}
	
	
	/**
	 * Each action calls ShapeCollageGUI.updateWorkerLimit for the stored window, ignoring the
	 * event.
	 */
	public final void actionPerformed(ActionEvent e)
	{
		ShapeCollageGUI.updateWorkerLimit(gui);
	}
}
