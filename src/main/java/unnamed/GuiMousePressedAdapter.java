package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Delegates every mouse press to ShapeCollageGUI.selectCollageSize for the owning GUI.
 */
public final class GuiMousePressedAdapter extends MouseAdapter
{
	private ShapeCollageGUI gui;
	
	public GuiMousePressedAdapter(final ShapeCollageGUI gui)
    {
        super();
		this.gui = gui;
	}

	@Override
	public final void mousePressed(MouseEvent evt)
	{
		ShapeCollageGUI.selectCollageSize(gui);
	}
}
