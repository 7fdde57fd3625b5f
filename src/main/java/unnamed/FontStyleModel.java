/*
 * Read-only Swing list model of four localized font style names, fetched once from the GUI's
 * message bundle when the model is built.
 */
package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import javax.swing.AbstractListModel;

/** List model for the font style selector. */
@SuppressWarnings("serial")
public final class FontStyleModel extends AbstractListModel {
	/**
	 * Fixed order: regular, italic, bold, bold italic. Never changed after construction, so no
	 * list change events are fired.
	 */
	private String[] styleNames;
	
	/** Sets up style choices. */
	public FontStyleModel() {
		super();
		String regular = ShapeCollageGUI.getMessages().getString("Regular");
		String italic = ShapeCollageGUI.getMessages().getString("Italic");
		String bold = ShapeCollageGUI.getMessages().getString("Bold");
		String boldItalic = ShapeCollageGUI.getMessages().getString("Bold_Italic");
		styleNames = new String[] { regular, italic, bold, boldItalic };
	}

	public final int getSize() {
		return styleNames.length;
	}

	/**
	 * An index outside 0 to 3 throws ArrayIndexOutOfBoundsException.
	 */
	public final Object getElementAt(final int index) {
		return styleNames[index];
	}
}
