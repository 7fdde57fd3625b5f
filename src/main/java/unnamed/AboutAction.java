/*
 * Forwards every action event, ignoring its contents, to ShapeCollageGUI.onAboutAction for the
 * window passed at construction.
 */
package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class AboutAction implements ActionListener
{
	private ShapeCollageGUI gui;
	
	
	public AboutAction(ShapeCollageGUI gui)
	{
		this.gui = gui;
	}
	
	
	public final void actionPerformed(ActionEvent e)
	{
		ShapeCollageGUI.onAboutAction(gui);
	}
}
