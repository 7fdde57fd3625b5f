/*
 * Calls the static ShapeCollageGUI.openCollages on each action, ignoring both the event and the
 * window passed in.
 */
package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class NoOpActionListener implements ActionListener
{
	public NoOpActionListener(ShapeCollageGUI gui)
	{
		// No operation.
	}
	
	
	public final void actionPerformed(ActionEvent e)
	{
		ShapeCollageGUI.openCollages();
	}
}
