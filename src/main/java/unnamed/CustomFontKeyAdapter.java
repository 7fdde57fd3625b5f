/*
 * Forwards every typed key to ShapeCollageGUI.selectCustomFont for the GUI given at construction;
 * the key event is ignored.
 */
package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

public final class CustomFontKeyAdapter extends KeyAdapter
{
    private ShapeCollageGUI gui;

    public CustomFontKeyAdapter(final ShapeCollageGUI gui)
    {
        super();
        this.gui = gui;
    }

	@Override
	public final void keyTyped(KeyEvent evt)
	{
		ShapeCollageGUI.selectCustomFont(gui);
	}
}
