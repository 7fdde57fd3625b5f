package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

/**
 * editable is false from drag entry until the drag exits or drops. The photo list selection is
 * cleared at entry, exit and drop.
 */
public final class GuiDropTarget implements DropTargetListener {
	private ShapeCollageGUI gui;
	
	public GuiDropTarget(ShapeCollageGUI gui) {
		this.gui = gui;
	}
	public final void dragOver(final DropTargetDragEvent dtde) {
		// Repeated during the drag so editable stays false while the pointer moves.
		gui.editable = false;
	}
	public final void dragEnter(final DropTargetDragEvent dtde) {
		gui.editable = false;
		ShapeCollageGUI.getPhotoList(gui).clearSelection();
	}
	public final void dragExit(final DropTargetEvent e) {
		gui.editable = true;
		ShapeCollageGUI.getPhotoList(gui).clearSelection();
	}
	public final void drop(final DropTargetDropEvent dtde) {
		gui.editable = true;
		ShapeCollageGUI.getPhotoList(gui).clearSelection();
	}
	public final void dropActionChanged(final DropTargetDragEvent dtde) {
		// Do nothing
	}
}
