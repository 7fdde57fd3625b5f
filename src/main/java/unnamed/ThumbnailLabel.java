/*
 * Shows a preview of the file chosen in a file chooser, starting a ThumbnailLoader thread for each
 * new selection after clearing the old icon and text.
 */
package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JLabel;

/**
 * Accessory of the photo chooser: shows a thumbnail of the selected file.
 */
@SuppressWarnings("serial")
public final class ThumbnailLabel extends JLabel implements PropertyChangeListener
{
	File file;
	
	
	public ThumbnailLabel(JFileChooser chooser)
	{
		setHorizontalAlignment(CENTER);
		setVerticalTextPosition(BOTTOM);
		setHorizontalTextPosition(CENTER);
		setPreferredSize(new java.awt.Dimension(120, 130));
		chooser.addPropertyChangeListener(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY, this);
	}
	
	
	public final void propertyChange(PropertyChangeEvent e)
	{
		// A null selection leaves the label blank and starts no thread; every other change starts
		// its own thread.
		file = (File) e.getNewValue();
		setIcon(null);
		setText("");
		if (file != null)
			new Thread(new ThumbnailLoader(this, file)).start();
	}
}
