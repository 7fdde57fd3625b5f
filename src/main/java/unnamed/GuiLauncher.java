/*
 * Creates and shows the main window. If that throws any Exception or Error, it prints the trace,
 * switches Swing to the cross-platform look-and-feel and builds a fresh window.
 */
package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * This class launches the GUI, falling back to the cross-platform
 * look-and-feel upon failure.
 */
public final class GuiLauncher implements Runnable {

  public final void run() {
    boolean fallback = false;
    try {
      final ShapeCollageGUI gui = new ShapeCollageGUI();
      gui.setVisible(true);
    } catch (final Exception e) {
      fallback = true;
      e.printStackTrace();
    } catch (final Error e2) {
      fallback = true;
      e2.printStackTrace();
    }

    if (fallback) {
      // Failures to set the look-and-feel are ignored, so the second window is still attempted.
      try {
        UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
      } catch (final UnsupportedLookAndFeelException e) {
      } catch (final ClassNotFoundException e) {
      } catch (final InstantiationException e) {
      } catch (final IllegalAccessException e) {
      }
      new ShapeCollageGUI().setVisible(true);
    }
  }

}
