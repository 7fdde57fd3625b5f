/*
 * Calls the static ShapeCollageGUI.openHelp on each action and ignores both the event and the
 * window passed to the constructor.
 */
package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class ClearAction implements ActionListener
{
	public ClearAction(ShapeCollageGUI gui)
	{
		// No operation.
	}
	
	
	public final void actionPerformed(ActionEvent e)
	{
		ShapeCollageGUI.openHelp();
	}
}
