/*
 * Forwards each action event to ShapeCollageGUI.setLanguageZhCn for the GUI given at construction;
 * the event's contents are never read.
 */
package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class SimplifiedChineseLanguageAction implements ActionListener {
	private ShapeCollageGUI gui;
	
	public SimplifiedChineseLanguageAction(ShapeCollageGUI gui) {
		this.gui = gui;
	}
	public final void actionPerformed(final ActionEvent e) {
		ShapeCollageGUI.setLanguageZhCn(gui);
	}
}
