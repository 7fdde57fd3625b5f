package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

/**
 * Each run calls ShapeCollageGUI.checkForUpdate for the window given at construction.
 */
public final class GuiRefreshTask implements Runnable
{
	private ShapeCollageGUI gui;
	
	
	public GuiRefreshTask(ShapeCollageGUI gui)
	{
		this.gui = gui;
	}
	
	
	public final void run()
	{
		ShapeCollageGUI.checkForUpdate(gui);
	}
}
