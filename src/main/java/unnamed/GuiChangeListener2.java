/*
 * Swing change listener that ignores its event and, for the GUI it was built with, calls the
 * static routine that syncs the margin slider from the spinner.
 */
package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class GuiChangeListener2 implements ChangeListener {

    private ShapeCollageGUI gui;

    public GuiChangeListener2(ShapeCollageGUI gui) {
        this.gui = gui;
    }

    public final void stateChanged(ChangeEvent event) {
        ShapeCollageGUI.syncMarginSliderFromSpinner(gui);
    }
}
