/*
 * Answers each mouse click on the component it is attached to by calling chooseBorderColor on the
 * GUI given at construction, ignoring the event's details.
 */
package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * This class handles mouse clicks onto the GUI.
 */
public final class GuiClickAdapter extends MouseAdapter {

  private ShapeCollageGUI gui;

  public GuiClickAdapter(final ShapeCollageGUI gui) {
    super();

    this.gui = gui;
  }

  @Override
  public final void mouseClicked(final MouseEvent e) {
    ShapeCollageGUI.chooseBorderColor(gui);
  }

}
