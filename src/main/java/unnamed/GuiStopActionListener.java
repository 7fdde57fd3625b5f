/*
 * An action listener that calls ShapeCollageGUI's static stop handler with the GUI it holds,
 * ignoring the event it is given.
 */
package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class GuiStopActionListener implements ActionListener {

    private ShapeCollageGUI gui;

    public GuiStopActionListener(ShapeCollageGUI gui) {
        this.gui = gui;
    }

    public final void actionPerformed(ActionEvent event) {
        ShapeCollageGUI.onStopAction(gui);
    }
}
