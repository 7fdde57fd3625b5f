package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class GuiActionListener2 implements ActionListener {
    private ShapeCollageGUI gui;

    public GuiActionListener2(ShapeCollageGUI gui) {
	this.gui = gui;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
	// Every action, whatever its source, calls ShapeCollageGUI.updateBrush on the stored gui.
	ShapeCollageGUI.updateBrush(gui);
    }

}
