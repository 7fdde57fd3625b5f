/*
 * Hands every hyperlink event, of any type, to the static ShapeCollageGUI.openHyperlink; the
 * constructor's GUI argument is not kept.
 */
package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public final class HyperlinkHandler implements HyperlinkListener {
	public HyperlinkHandler(ShapeCollageGUI gui) { }
	public final void hyperlinkUpdate(final HyperlinkEvent e) {
		ShapeCollageGUI.openHyperlink(e);
	}
}
