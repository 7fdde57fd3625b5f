package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

/**
 * showSelection is false from drag entry until the drag exits or drops. The photo list selection is
 * cleared at entry, exit and drop.
 */
public final class GuiDropTarget implements DropTargetListener {
	private ShapeCollageGUI gui;
	
	public GuiDropTarget(ShapeCollageGUI gui) {
		this.gui = gui;
	}
	public final void dragOver(final DropTargetDragEvent dtde) {
		// Repeated during the drag so showSelection stays false while the pointer moves.
		gui.showSelection = false;
	}
	public final void dragEnter(final DropTargetDragEvent dtde) {
		gui.showSelection = false;
		ShapeCollageGUI.getPhotoList(gui).clearSelection();
	}
	public final void dragExit(final DropTargetEvent e) {
		gui.showSelection = true;
		ShapeCollageGUI.getPhotoList(gui).clearSelection();
	}
	public final void drop(final DropTargetDropEvent dtde) {
		gui.showSelection = true;
		ShapeCollageGUI.getPhotoList(gui).clearSelection();
	}
	public final void dropActionChanged(final DropTargetDragEvent dtde) {
		// Do nothing
	}
}
