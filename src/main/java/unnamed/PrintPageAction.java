/*
 * Calls the static ShapeCollageGUI.openPrintPage on each action; the constructor's GUI argument is
 * discarded.
 */
package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class PrintPageAction implements ActionListener {
	public PrintPageAction(ShapeCollageGUI gui) {
	}
	public final void actionPerformed(final ActionEvent e) {
		ShapeCollageGUI.openPrintPage();
	}
}
