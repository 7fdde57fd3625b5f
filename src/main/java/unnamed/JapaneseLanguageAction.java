/*
 * Forwards each action event to ShapeCollageGUI.setLanguageJa for the GUI given at construction,
 * ignoring the event's contents.
 */
package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class JapaneseLanguageAction implements ActionListener {
	private ShapeCollageGUI gui;
	
	public JapaneseLanguageAction(ShapeCollageGUI gui) {
		this.gui = gui;
	}
	public final void actionPerformed(final ActionEvent e) {
		ShapeCollageGUI.setLanguageJa(gui);
	}
}
