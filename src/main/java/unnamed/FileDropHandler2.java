/*
 * Loads the first dropped file whose name ends in a known image extension as the shape, resets the
 * GUI, selects the custom option and repaints the background label. It then restores the default
 * cursor on whichever component received the drop. Non-null entries are cast to File.
 */
package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.Cursor;
import java.io.File;
import java.util.List;

import javax.swing.JComponent;

/**
 * This class handles the drag&drop event onto the GUI.
 */
public final class FileDropHandler2 implements Runnable {

  @SuppressWarnings("rawtypes")
  private List files;
  private JComponent target;
  private ShapeCollageGUI gui;

  public FileDropHandler2(final ShapeCollageGUI gui, @SuppressWarnings("rawtypes")
  final List files,
      final JComponent target) {
    super();

    this.gui = gui;
    this.files = files;
    this.target = target;
  }

  public final void run() {
    for (final Object element : files) {
      if (element != null) {
        final File file = (File) element;
        final String filename = file.getName();
        // Only the text after the last dot counts, lower-cased, so "a.b.PNG" qualifies and a name
        // without a dot is skipped.
        final int offset = filename.lastIndexOf('.');
        if (offset != -1) {
          final String extension = filename.substring(offset + 1).toLowerCase();
          if (extension.equals("bmp")
              || extension.equals("gif")
              || extension.equals("jpg")
              || extension.equals("jpeg")
              || extension.equals("jpe")
              || extension.equals("png")
              || extension.equals("tif")
              || extension.equals("tiff")) {
            ShapeCollageGUI.loadShape(gui, file);
            ShapeCollageGUI.reset(gui);
            ShapeCollageGUI.getCustomRadio(gui).setSelected(true);
            ShapeCollageGUI.updateShapeControls(gui);
            ShapeCollageGUI.getBackgroundLabel(gui).repaint();
            break;
          }
        }
      }
    }

    // A drop on the shape canvas also clears savedDrawing before selecting combo index 0, so that
    // entry has nothing stored to restore over the new shape.
    if (target == ShapeCollageGUI.getShapeCanvas(gui)) {
      gui.savedDrawing = null;
      ShapeCollageGUI.getShapeTypeCombo(gui).setSelectedIndex(0);
      ShapeCollageGUI.getShapeCanvas(gui).setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    } else {
      gui.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
  }

}
