/*
 * Forwards every action event to ShapeCollageGUI.showFontDialog for the GUI given at construction,
 * without passing the event on.
 */
package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class FontDialogActionListener implements ActionListener
{
	private ShapeCollageGUI gui;
	
	public FontDialogActionListener(final ShapeCollageGUI gui)
	{
		this.gui = gui;
	}

	public final void actionPerformed(ActionEvent evt)
	{
		ShapeCollageGUI.showFontDialog(gui);
	}
}
