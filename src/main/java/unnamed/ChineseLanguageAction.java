/*
 * Forwards each action event to ShapeCollageGUI.setLanguageZh for the GUI given at construction;
 * nothing in the event is read.
 */
package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class ChineseLanguageAction implements ActionListener {
	private ShapeCollageGUI gui;
	
	public ChineseLanguageAction(ShapeCollageGUI gui) {
		this.gui = gui;
	}
	public final void actionPerformed(final ActionEvent e) {
		ShapeCollageGUI.setLanguageZh(gui);
	}
}
