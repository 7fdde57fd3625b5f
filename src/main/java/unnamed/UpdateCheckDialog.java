package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * This runnable class pops up a message box with the result of an update
 * check.
 */
public final class UpdateCheckDialog implements Runnable {

  private ShapeCollageGUI gui;

  public UpdateCheckDialog(final ShapeCollageGUI gui) {
    super();

    this.gui = gui;
  }

  public final void run() {
    // A null result shows the connection error, exactly VERSION shows the up-to-date message, and
    // any other value shows nothing from here.
    final String latest = ShapeCollageGUI.checkForUpdate(gui);
    final ImageIcon img = new ImageIcon(getClass().getResource(
        "/ca/example/shapecollage/ShapeCollageIcon48.png"));

    if (latest == null) {
      // The single-entry options array replaces the yes/no buttons, so only an OK button appears.
      final Object[] opts = {ShapeCollageGUI.getMessages().getString("OK")};
      JOptionPane.showOptionDialog(ShapeCollageGUI.getContentPanel(gui).getParent(),
          ShapeCollageGUI.getMessages().getString("Error_connecting_to_server"),
          ShapeCollageGUI.getMessages().getString("Update_Title"), JOptionPane.YES_NO_OPTION,
          JOptionPane.INFORMATION_MESSAGE, img, opts, opts[0]);
    }
    if (ShapeCollageGUI.VERSION.equals(latest)) {
      final Object[] opts = {ShapeCollageGUI.getMessages().getString("OK")};
      JOptionPane.showOptionDialog(ShapeCollageGUI.getContentPanel(gui).getParent(),
          ShapeCollageGUI.getMessages().getString("Current_version").replaceAll("%0", ShapeCollageGUI.VERSION),
          ShapeCollageGUI.getMessages().getString("Update_Title"), JOptionPane.YES_NO_OPTION,
          JOptionPane.INFORMATION_MESSAGE, img, opts, opts[0]);
    }
  }

}
