package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Delegates every typed character to ShapeCollageGUI.selectPhotoCountOption for the owning GUI.
 */
public final class SpacingKeyAdapter extends KeyAdapter
{
	private ShapeCollageGUI gui;
	
	public SpacingKeyAdapter(final ShapeCollageGUI gui)
    {
        super();
		this.gui = gui;
	}

	@Override
	public final void keyTyped(KeyEvent evt)
	{
		ShapeCollageGUI.selectPhotoCountOption(gui);
	}
}
