/*
 * On each change event from its source, this listener calls the static routine that updates the
 * scale spinner from the slider for its GUI.
 */
package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class GuiSliderChangeListener implements ChangeListener {

    private ShapeCollageGUI gui;

    public GuiSliderChangeListener(ShapeCollageGUI gui) {
        this.gui = gui;
    }

    public final void stateChanged(ChangeEvent event) {
        ShapeCollageGUI.syncScaleSpinnerFromSlider(gui);
    }
}
