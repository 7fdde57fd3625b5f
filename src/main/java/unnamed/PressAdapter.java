package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public final class PressAdapter extends MouseAdapter
{
	private ShapeCollageGUI gui;
	
	
	public PressAdapter(ShapeCollageGUI gui)
	{
		this.gui = gui;
	}
	
	
	/**
	 * Only presses are handled; each calls ShapeCollageGUI.selectPhotoSize for the stored window.
	 */
	@Override
	public final void mousePressed(MouseEvent e)
	{
		ShapeCollageGUI.selectPhotoSize(gui);
	}
}
