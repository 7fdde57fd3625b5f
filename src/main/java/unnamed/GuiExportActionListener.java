/*
 * An action listener that ignores its event and hands the GUI it was built with to the static
 * export handler on ShapeCollageGUI.
 */
package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class GuiExportActionListener implements ActionListener {

    private ShapeCollageGUI gui;

    public GuiExportActionListener(ShapeCollageGUI gui) {
        this.gui = gui;
    }

    public final void actionPerformed(ActionEvent event) {
        ShapeCollageGUI.onExportAction(gui);
    }
}
