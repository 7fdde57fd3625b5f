package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public final class WindowCloseAdapter extends WindowAdapter
{
	private ShapeCollageGUI gui;
	
	
	public WindowCloseAdapter(ShapeCollageGUI gui)
	{
		this.gui = gui;
	}
	
	
	/**
	 * Closing only calls saveOnClose; nothing here disposes the window or exits.
	 */
	@Override
	public final void windowClosing(WindowEvent e)
	{
		ShapeCollageGUI.saveOnClose(gui);
	}
}
