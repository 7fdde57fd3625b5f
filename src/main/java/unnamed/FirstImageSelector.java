/*
 * Hands the first list entry whose name ends in a recognised image extension to the GUI's
 * loadFile, ignores the rest, then restores the GUI's default cursor. Non-null entries are cast to
 * File.
 */
package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.Cursor;
import java.io.File;
import java.util.List;

/**
 * This runnable class selects the first image file from files on the supplied
 * list.
 */
public final class FirstImageSelector implements Runnable {

  @SuppressWarnings("rawtypes")
  private List files;
  private ShapeCollageGUI gui;

  @SuppressWarnings("rawtypes")
  public FirstImageSelector(final ShapeCollageGUI gui, final List files) {
    super();

    this.gui = gui;
    this.files = files;
  }

  public final void run() {
    for (final Object element : files) {
      if (element != null) {
        final File file = (File) element;
        final String filename = file.getName();
        // The extension is the text after the last dot, lower-cased, so "photo.JPG" matches and
        // names without a dot are skipped.
        final int offset = filename.lastIndexOf('.');
        if (offset != -1) {
          final String extension = filename.substring(offset + 1).toLowerCase();
          if (extension.equals("bmp") || extension.equals("gif")
              || extension.equals("jpg") || extension.equals("jpeg")
              || extension.equals("jpe") || extension.equals("png")
              || extension.equals("tif")
              || extension.equals("tiff")) {
            ShapeCollageGUI.loadFile(gui, file);
            break;
          }
        }
      }
    }
    // Runs whether or not any image was found.
    gui.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  }
}
