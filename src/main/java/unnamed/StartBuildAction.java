/*
 * Forwards each action event to ShapeCollageGUI.startBuild for the GUI given at construction,
 * ignoring the event itself.
 */
package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class StartBuildAction implements ActionListener {
	private ShapeCollageGUI gui;
	
	public StartBuildAction(ShapeCollageGUI gui) {
		this.gui = gui;
	}
	public final void actionPerformed(final ActionEvent e) {
		ShapeCollageGUI.startBuild(gui);
	}
}
