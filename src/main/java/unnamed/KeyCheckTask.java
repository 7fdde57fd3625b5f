/*
 * Runs one check. If isProVersion holds, the "Key" preference, or an empty string when it is
 * unset, goes to validateWebKey. Otherwise showLicenseInfo is called once the selected count is
 * above zero or the total count reaches 3.
 */
package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

public final class KeyCheckTask implements Runnable
{
	private ShapeCollageGUI gui;
	
	
	public KeyCheckTask(ShapeCollageGUI gui)
	{
		this.gui = gui;
	}
	
	
	public final void run()
	{
		if (ShapeCollageGUI.isProVersion(gui))
		{
			ShapeCollageGUI.validateWebKey(gui, gui.preferences.get("Key", ""));
		}
		else if (ShapeCollageGUI.getSelectedCount(gui) > 0 || ShapeCollageGUI.getTotalCount(gui) >= 3)
		{
			ShapeCollageGUI.showLicenseInfo(gui);
		}
	}
}
