/*
 * Action listener that passes its stored GUI to the static save handler on ShapeCollageGUI,
 * disregarding the event it receives.
 */
package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class GuiSaveActionListener implements ActionListener {

    private ShapeCollageGUI gui;

    public GuiSaveActionListener(ShapeCollageGUI gui) {
        this.gui = gui;
    }

    public final void actionPerformed(ActionEvent event) {
        ShapeCollageGUI.onSaveAction(gui);
    }
}
