/*
 * On any action event, calls ShapeCollageGUI's static open handler with the GUI passed to the
 * constructor; the event object itself is not used.
 */
package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class GuiOpenActionListener implements ActionListener {

    private ShapeCollageGUI gui;

    public GuiOpenActionListener(ShapeCollageGUI gui) {
        this.gui = gui;
    }

    public final void actionPerformed(ActionEvent event) {
        ShapeCollageGUI.onOpenAction(gui);
    }
}
