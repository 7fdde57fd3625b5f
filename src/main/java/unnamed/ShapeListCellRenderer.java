/*
 * Renders every list cell with one reused label. Each value is an index into gui.photos, shown as
 * its thumbnail above a shortened name in a fixed 110 by 125 cell. Selection colours depend on
 * gui.showSelection, and icons come from gui.thumbnails as other code fills it.
 */
package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.Component;
import java.awt.Dimension;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public final class ShapeListCellRenderer extends JLabel implements ListCellRenderer
{
	private ShapeCollageGUI gui;
	
	
	public ShapeListCellRenderer(ShapeCollageGUI gui)
	{
		this.gui = gui;
		
		// The label must be opaque for the background colour set for each cell to be painted.
		setOpaque(true);
		setHorizontalAlignment(CENTER);
		setVerticalAlignment(CENTER);
		setVerticalTextPosition(BOTTOM);
		setHorizontalTextPosition(CENTER);
	}
	
	
	public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		// value must be an Integer index into gui.photos.
		int i = (Integer) value;
		// Selection colours appear only while gui.showSelection is true.
		if (isSelected && gui.showSelection)
		{
			setBackground(list.getSelectionBackground());
			setForeground(list.getSelectionForeground());
		}
		else
		{
			setBackground(list.getBackground());
			setForeground(list.getForeground());
		}
		
		// Entries without a thumbnail yet fall back to gui.placeholderIcon.
		ImageIcon icon = i < gui.thumbnails.size() ? (ImageIcon) gui.thumbnails.get(i) : gui.placeholderIcon;
		Object s = gui.photos.get(i);
		String label = "";
		if (s instanceof File)
		{
			label = ((File) s).getName();
		}
		else
		{
			// Entries that are not files use toString and keep only the text after the last slash,
			// so "a/b/photo.jpg" becomes "photo.jpg". A slash only at the start or end leaves the
			// text whole.
			label = s.toString();
			int x = label.lastIndexOf("/");
			if (x > 0 && x < label.length() - 1)
			{
				label = label.substring(x + 1);
			}
		}
		// Names longer than 15 characters keep their first 12 plus "...", so a 20-character name
		// shows as 15 characters.
		if (label.length() > 15)
		{
			label = label.substring(0, 12) + "...";
		}
		
		setIcon(icon);
		setText(label);
		
		setPreferredSize(new Dimension(110, 125));
		
		return this;
	}
}
