/*
 * Forwards each typed-key event, along with the stored GUI, to ShapeCollageGUI's static key
 * handler; pressed and released keys keep KeyAdapter's empty defaults.
 */
package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

public final class GuiKeyTypedListener extends KeyAdapter {

    private ShapeCollageGUI gui;

    public GuiKeyTypedListener(ShapeCollageGUI gui) {
        super();
        this.gui = gui;
    }

    @Override
    public final void keyTyped(KeyEvent e) {
        ShapeCollageGUI.onKeyTyped(gui, e);
    }
}
