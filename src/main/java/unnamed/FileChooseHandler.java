package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.Cursor;

import javax.swing.JFileChooser;

/**
 * This runnable class loads the file selected in a file chooser as the shape
 * and remembers the chooser's current directory.
 */
public final class FileChooseHandler implements Runnable {

  private JFileChooser fileChooser;
  private ShapeCollageGUI gui;

  public FileChooseHandler(final ShapeCollageGUI gui, final JFileChooser chooser) {
    super();

    this.gui = gui;
    fileChooser = chooser;
  }

  public final void run() {
    // Clearing savedDrawing before selecting combo index 0 leaves that entry nothing stored to
    // restore, so the shape loaded from the chosen file stays.
    ShapeCollageGUI.loadShape(gui, fileChooser.getSelectedFile());
    gui.savedDrawing = null;
    ShapeCollageGUI.getShapeTypeCombo(gui).setSelectedIndex(0);
    ShapeCollageGUI.getShapeCanvas(gui).setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    gui.lastDirectory = fileChooser.getCurrentDirectory();
  }

}
