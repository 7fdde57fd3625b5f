/*
 * Answers every action event, whatever its source or command, by calling onSaveOptionToggled on
 * the GUI given at construction.
 */
package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to the GUI.
 */
public final class GuiActionListener implements ActionListener {

  private ShapeCollageGUI gui;

  public GuiActionListener(final ShapeCollageGUI gui) {
    this.gui = gui;
  }

  public final void actionPerformed(final ActionEvent e) {
    ShapeCollageGUI.onSaveOptionToggled(gui);
  }

}
