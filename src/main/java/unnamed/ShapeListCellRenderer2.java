/*
 * Renders each shape-list entry, an Integer index into the GUI's shapeNames and shapeIcons arrays,
 * as a centered 55x55 label. The first and last indices show their name plus any cached icon.
 * Indices in between show only an icon, loaded lazily from a bundled PNG and cached in shapeIcons
 * for later repaints.
 */
package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.Component;
import java.awt.Dimension;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

public final class ShapeListCellRenderer2 extends JLabel implements ListCellRenderer
{
    private ShapeCollageGUI gui;

	public ShapeListCellRenderer2(final ShapeCollageGUI gui)
	{
        super();
	    this.gui = gui;

	    // Opacity is needed for the selection background set below to be painted.
	    setOpaque(true);
	    setHorizontalAlignment(SwingConstants.CENTER);
	    setVerticalAlignment(SwingConstants.CENTER);
	}

	public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean hasFocus)
	{
	    int i = (Integer)value;
	    if (isSelected)
	    {
	        setBackground(list.getSelectionBackground());
	        setForeground(list.getSelectionForeground());
	    }
	    else
	    {
	        setBackground(list.getBackground());
	        setForeground(list.getForeground());
	    }

	    boolean bitmap = (i > 0 && i < gui.shapeNames.length - 1);
	    ImageIcon image = gui.shapeIcons[i];
	    String shapeName = bitmap ? "" : gui.shapeNames[i];
	    if (bitmap && image == null)
	    {
	        try
	        {
	            // If loading throws IOException, the cell shows no icon and the load is tried
	            // again on the next render.
	            image = new ImageIcon(ImageUtil.loadFittedFull(getClass().getResource("/ca/example/shapecollage/shape-" + gui.shapeNames[i].toLowerCase() + ".png"), new int[] { 50, 50 }));
	            gui.shapeIcons[i] = image;
	        }
	        catch (IOException e)
	        {
	        }
	    }

	    setIcon(image);
	    this.setText(shapeName);
	    this.setPreferredSize(new Dimension(55, 55));
	    return this;
	}
}
