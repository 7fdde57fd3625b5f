/*
 * Forwards each action event to ShapeCollageGUI.setLanguageTr for the GUI given at construction,
 * ignoring the event's contents.
 */
package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class TurkishLanguageAction implements ActionListener {
	private ShapeCollageGUI gui;
	
	public TurkishLanguageAction(ShapeCollageGUI gui) {
		this.gui = gui;
	}
	public final void actionPerformed(final ActionEvent e) {
		ShapeCollageGUI.setLanguageTr(gui);
	}
}
