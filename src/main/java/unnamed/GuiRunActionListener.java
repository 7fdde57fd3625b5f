/*
 * Each action event triggers ShapeCollageGUI's static run handler for the GUI given at
 * construction; the event's details are ignored.
 */
package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class GuiRunActionListener implements ActionListener {

    private ShapeCollageGUI gui;

    public GuiRunActionListener(ShapeCollageGUI gui) {
        this.gui = gui;
    }

    public final void actionPerformed(ActionEvent event) {
        ShapeCollageGUI.onRunAction(gui);
    }
}
