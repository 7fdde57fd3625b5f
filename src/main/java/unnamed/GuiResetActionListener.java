/*
 * Routes an action event to ShapeCollageGUI's static reset handler for the GUI instance it holds,
 * without looking at the event.
 */
package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class GuiResetActionListener implements ActionListener {

    private ShapeCollageGUI gui;

    public GuiResetActionListener(ShapeCollageGUI gui) {
        this.gui = gui;
    }

    public final void actionPerformed(ActionEvent event) {
        ShapeCollageGUI.onResetAction(gui);
    }
}
