package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/** Allows files to be dragged onto the program. */
@SuppressWarnings("serial")
public final class FileDropHandler extends TransferHandler {
	private ShapeCollageGUI gui;
	
	public FileDropHandler(ShapeCollageGUI gui) {
		super();
		this.gui = gui;
	}

	/** Checks if the drag data is compatible. */
	@Override
	public final boolean canImport(final JComponent c, final DataFlavor[] flavors) {
		// Drops are accepted if they offer either a Java file list or text/uri-list as a String.
		return hasFileFlavor(flavors) || hasUriFlavor(flavors);
	}

	/** Loads files drag into the program. */
	@Override
	public final boolean importData(final JComponent c, final Transferable t) {
		// If reading the file list fails, the exception is swallowed and the text/uri-list path is
		// tried next.
		if (hasFileFlavor(t.getTransferDataFlavors())) {
			try {
				@SuppressWarnings("unchecked")
				final List<File> files = (List<File>) t.getTransferData(DataFlavor.javaFileListFlavor);
				// The target component picks the action: the background label loads the background
				// image, the shape preview label or shape canvas loads the shape, and anything else
				// adds photos.
				if (c == ShapeCollageGUI.getBackgroundLabel(gui)) ShapeCollageGUI.loadBackgroundFromFiles(gui, files);
				else if (c == ShapeCollageGUI.getShapePreviewLabel(gui) || c == ShapeCollageGUI.getShapeCanvas(gui)) ShapeCollageGUI.loadShapeFromFiles(gui, files, c);
				else ShapeCollageGUI.addPhotos(gui, files);
				return true;
			} catch (UnsupportedFlavorException | IOException e) {
			}
		}
		// The data may also come as text/uri-list, one URI per line
		if (hasUriFlavor(t.getTransferDataFlavors())) {
			try {
				// This flavor must match the one hasUriFlavor tests for, or canImport accepts data
				// this call can't read.
				String uris = (String) t.getTransferData(new DataFlavor("text/uri-list;class=java.lang.String"));
				List<File> files = parseUriList(uris);
				if (c == ShapeCollageGUI.getBackgroundLabel(gui)) ShapeCollageGUI.loadBackgroundFromFiles(gui, files);
				else if (c == ShapeCollageGUI.getShapePreviewLabel(gui) || c == ShapeCollageGUI.getShapeCanvas(gui)) ShapeCollageGUI.loadShapeFromFiles(gui, files, c);
				else ShapeCollageGUI.addPhotos(gui, files);
				return true;
			} catch (UnsupportedFlavorException | IOException | ClassNotFoundException e) {
				// Returning false on the URI path reports the drop as not imported.
				return false;
			}
		}
		return false;
	}

	/**
	 * Checks if the Java file list flavor appears in the array of available flavors.
	 * @param flavors Available flavors
	 * @return True iff this app can load files.
	 */
	private static boolean hasFileFlavor(final DataFlavor[] flavors) {
		for (int i = 0; i < flavors.length; i++) {
			if (DataFlavor.javaFileListFlavor.equals(flavors[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks if the list of flavors is of the type text/uri-list.
	 * @param flavors Available flavors
	 * @return True iff this app can load files.
	 */
	private static boolean hasUriFlavor(final DataFlavor[] flavors) {
		try {
			DataFlavor linuxFileFlavor = new DataFlavor("text/uri-list;class=java.lang.String");
			for (int i = 0; i < flavors.length; i++) {
				if (linuxFileFlavor.equals(flavors[i])) {
					return true;
				}
			}
		} catch (ClassNotFoundException e) {
			return false;
		}
		return false;
	}
	
	/**
	 * Processes string data received by this drag and drop handler. Comment
	 * lines and lines that are not file URIs are skipped, and this does not
	 * check for the existence of the file.
	 * @param uriList List of lines
	 * @return List of files parsed.
	 * (Any files are of type {@link java.io.File}.)
	 */
	private static List<File> parseUriList(final String uriList) {
		// Initial capacity 1 is only a hint; the list grows for any number of lines.
		List<File> list = new ArrayList<File>(1);
		// CR and LF each act as a delimiter and empty tokens are skipped, so CRLF endings and
		// blank lines add no entries.
		StringTokenizer st = new StringTokenizer(uriList, "\r\n");
		while (st.hasMoreTokens()) {
			String s = st.nextToken();
			// Lines starting with # are uri-list comments.
			if (s.startsWith("#")) {
				// Ignore the line
				continue;
			}
			try {
				URI uri = new URI(s);
				// File(URI) rejects non-absolute, non-file or query-bearing URIs with
				// IllegalArgumentException, so such lines are skipped rather than failing the
				// drop.
				File f = new File(uri);
				list.add(f);
			}
			catch (URISyntaxException ex) {
				continue;
			}
			catch (IllegalArgumentException ex) {
				continue;
			}
		}
		return list;
	}
}
