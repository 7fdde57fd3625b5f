package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Delegates each action event to ShapeCollageGUI.onShapeOptionChanged; the event itself is not
 * passed on.
 */
public final class GuiActionListener3 implements ActionListener
{
	private ShapeCollageGUI gui;
	
	public GuiActionListener3(final ShapeCollageGUI gui)
	{
		this.gui = gui;
	}

	public final void actionPerformed(ActionEvent evt)
	{
		ShapeCollageGUI.onShapeOptionChanged(gui);
	}
}
