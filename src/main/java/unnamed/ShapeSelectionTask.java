package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.Cursor;

/**
 * This runnable class triggers actions after user selects a shape via the
 * dropdown list.
 */
public final class ShapeSelectionTask implements Runnable {

  private ShapeCollageGUI gui;

  public ShapeSelectionTask(final ShapeCollageGUI gui) {
    super();

    this.gui = gui;
  }

  public final void run() {
    final int index = ShapeCollageGUI.getShapeTypeCombo(gui).getSelectedIndex();
    // Index 0 is the custom entry and the last entry opens a web page; every other entry loads the
    // resource shape-<lowercased name>.png.
    if (index != 0 && index != gui.shapeNames.length - 1) {
      // Only the first switch away from index 0 stores the current drawing, so returning to index
      // 0 restores that one.
      if (gui.savedDrawing == null) {
        gui.savedDrawing = ShapeCollageGUI.getShapeCanvas(gui).copyDrawing();
      }
      ShapeCollageGUI.loadShape(gui, getClass().getResource(
          "/ca/example/shapecollage/shape-"
              + gui.shapeNames[index].toLowerCase() + ".png"));
    } else if (index == 0 && gui.savedDrawing != null) {
      ShapeCollageGUI.loadShape(gui, gui.savedDrawing);
      gui.savedDrawing = null;
    } else if (index == gui.shapeNames.length - 1) {
      ShapeCollageGUI.openBrowser("http://shapes.example/shapes.html#utm_source=shapecollage&utm_medium=direct&utm_campaign=2.5.2&utm_nooverride=1&utm_content=shapes");
    }

    ShapeCollageGUI.getShapeCanvas(gui).setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  }

}
