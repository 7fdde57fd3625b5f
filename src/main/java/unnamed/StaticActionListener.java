/*
 * Calls the static ShapeCollageGUI.openUpgradePage on each action and ignores both the event and
 * the window passed in.
 */
package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class StaticActionListener implements ActionListener
{
	public StaticActionListener(ShapeCollageGUI gui)
	{
		// No operation.
	}
	
	
	public final void actionPerformed(ActionEvent e)
	{
		ShapeCollageGUI.openUpgradePage();
	}
}
