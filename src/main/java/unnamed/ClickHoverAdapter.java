/*
 * Links mouse activity on a component to the stored window through ShapeCollageGUI. A click calls
 * openOutputFile, entering calls updateCursor and leaving calls resetCursor.
 */
package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public final class ClickHoverAdapter extends MouseAdapter
{
	private ShapeCollageGUI gui;
	
	
	public ClickHoverAdapter(ShapeCollageGUI gui)
	{
		this.gui = gui;
	}
	
	
	@Override
	public final void mouseClicked(MouseEvent e)
	{
		ShapeCollageGUI.openOutputFile(gui);
	}
	
	
	@Override
	public final void mouseExited(MouseEvent e)
	{
		ShapeCollageGUI.resetCursor(gui);
	}
	
	
	@Override
	public final void mouseEntered(MouseEvent e)
	{
		ShapeCollageGUI.updateCursor(gui);
	}
}
