/*
 * Gives each test a live main window and a temporary directory, plus helpers that keep all Swing
 * access on the event thread. onEdt and edt block until the work is done and rethrow its
 * exception, later fires work without waiting, and waitFor polls a condition on the event thread.
 * On top of these, dialogWith, answer and chooser locate and operate dialogs, and image, photos,
 * exifPhoto and files fabricate inputs that match what users drop or open.
 */
package ca.vincentcheung.shapecollage;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Opens a fresh main window with default settings for each test, on the Xvfb screen.
 */
abstract class WindowTest
{
	/**
	 * Like Runnable but allowed to throw checked exceptions, so test lambdas can call methods
	 * declared to throw Exception.
	 */
	interface Action
	{
		void run() throws Exception;
	}
	
	ShapeCollageGUI gui;
	@TempDir
	Path dir;
	
	
	@BeforeEach
	void openWindow() throws Exception
	{
		// Clears the saved preferences before the window is built, so settings stored by an
		// earlier test cannot leak into this one.
		Preferences.userNodeForPackage(ShapeCollageGUI.class).clear();
		gui = onEdt(() -> {
			ShapeCollageGUI window = new ShapeCollageGUI();
			window.setVisible(true);
			return window;
		});
	}
	
	
	@AfterEach
	void closeWindows() throws Exception
	{
		// Disposes every window, including leftover dialogs, so the next test's searches cannot
		// find them showing.
		edt(() -> {
			for (Window window : Window.getWindows())
				window.dispose();
		});
	}
	
	
	/**
	 * Must not be called on the event thread, since invokeAndWait rejects that. Errors such as
	 * failed assertions reach the caller wrapped in InvocationTargetException.
	 */
	static <T> T onEdt(Callable<T> task) throws Exception
	{
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> failure = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				result.set(task.call());
			}
			catch (Exception e)
			{
				failure.set(e);
			}
		});
		// Rethrowing here keeps the task's own exception type instead of the invokeAndWait
		// wrapper.
		if (failure.get() != null)
			throw failure.get();
		return result.get();
	}
	
	
	static void edt(Action action) throws Exception
	{
		onEdt(() -> {
			action.run();
			return null;
		});
	}
	
	
	/** Starts an action that may open a modal dialog, without waiting for it. */
	static void later(Action action)
	{
		SwingUtilities.invokeLater(() -> {
			try
			{
				action.run();
			}
			catch (Exception e)
			{
				// The wrapped exception is thrown on the event thread, so it does not fail the
				// test directly.
				throw new RuntimeException(e);
			}
		});
	}
	
	
	static void waitFor(String what, BooleanSupplier condition) throws Exception
	{
		// Checks at once and then about every 50 ms for up to 30 s, evaluating the condition on
		// the event thread each time.
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(50))
			if (onEdt(condition::getAsBoolean))
				return;
		fail("Timed out waiting for " + what);
	}
	
	
	/**
	 * Returns the first match in depth-first component order, or null if there is none; the root
	 * itself is not tested.
	 */
	static <T extends Component> T find(Container root, Class<T> type)
	{
		for (Component c : root.getComponents())
		{
			if (type.isInstance(c))
				return type.cast(c);
			if (c instanceof Container)
			{
				T found = find((Container) c, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}
	
	
	/** Waits for a visible dialog that holds a component of the given type. */
	static <T extends Component> T dialogWith(Class<T> type) throws Exception
	{
		AtomicReference<T> found = new AtomicReference<>();
		waitFor("a dialog with a " + type.getSimpleName(), () -> {
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && window.isShowing() && find((JDialog) window, type) != null)
					found.set(find((JDialog) window, type));
			return found.get() != null;
		});
		return found.get();
	}
	
	
	/** Answers the message or question showing with its option number option; returns its message. */
	static String answer(int option) throws Exception
	{
		JOptionPane pane = dialogWith(JOptionPane.class);
		return onEdt(() -> {
			String message = String.valueOf(pane.getMessage());
			// Uses the option-th entry for custom options, otherwise the Integer code of a
			// standard option; setting the value closes the dialog built by JOptionPane.
			pane.setValue(pane.getOptions() != null ? pane.getOptions()[option] : Integer.valueOf(option));
			return message;
		});
	}
	
	
	static JFileChooser chooser() throws Exception
	{
		return dialogWith(JFileChooser.class);
	}
	
	
	static BufferedImage image(int width, int height, Color colour)
	{
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(colour);
		g.fillRect(0, 0, width, height);
		g.dispose();
		return image;
	}
	
	
	List<File> photos(int count, int width, int height) throws IOException
	{
		List<File> files = new ArrayList<>();
		for (int i = 0; i < count; i++)
		{
			File file = dir.resolve("photo" + i + ".jpg").toFile();
			// Spreads the hues evenly: with count 4 they are 0, 0.25, 0.5 and 0.75, so each file
			// has a different colour.
			ImageIO.write(image(width, height, Color.getHSBColor(i / (float) count, 0.8f, 0.9f)), "jpg", file);
			files.add(file);
		}
		return files;
	}
	
	
	/** Adds the photos as the photo list's drop handler does, and waits for their thumbnails. */
	void addPhotos(List<File> files) throws Exception
	{
		edt(() -> gui.photoList.getTransferHandler().importData(gui.photoList, files(files)));
		// Waits until there are at least as many thumbnails as files and none is still the
		// placeholder.
		waitFor("thumbnails", () -> gui.thumbnails.size() >= files.size() && !gui.thumbnails.contains(gui.placeholderIcon));
	}
	
	
	/** A JPEG of width x height pixels whose EXIF orientation is the given one. */
	File exifPhoto(String name, int width, int height, int orientation) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image(width, height, Color.ORANGE), "jpg", out);
		byte[] jpeg = out.toByteArray();
		byte[] exif = { 'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8, 0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, (byte) orientation, 0, 0, 0, 0, 0, 0 };
		// Bytes 0 to 3 hold the start marker and the first segment's marker, and bytes 4 and 5
		// hold that segment's big-endian length, which counts itself. A length of 16 therefore
		// gives an end of 20.
		int app0End = 4 + ((jpeg[4] & 0xFF) << 8 | jpeg[5] & 0xFF);
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		file.write(jpeg, 0, app0End);
		// The APP1 length field counts its own two bytes, so it is 32 + 2 = 34. With the high byte
		// fixed at 0, this only holds while exif is under 254 bytes.
		file.write(new byte[] { (byte) 0xFF, (byte) 0xE1, 0, (byte) (exif.length + 2) });
		file.write(exif);
		// The rest of the JPEG follows, so the new segment sits right after the first one.
		file.write(jpeg, app0End, jpeg.length - app0End);
		Path path = dir.resolve(name);
		Files.write(path, file.toByteArray());
		return path.toFile();
	}
	
	
	/**
	 * Offers only the file-list flavor, but getTransferData returns the list whatever flavor is
	 * asked for.
	 */
	static Transferable files(List<File> files)
	{
		return new Transferable()
		{
			public DataFlavor[] getTransferDataFlavors()
			{
				return new DataFlavor[] { DataFlavor.javaFileListFlavor };
			}
			
			
			public boolean isDataFlavorSupported(DataFlavor flavor)
			{
				return DataFlavor.javaFileListFlavor.equals(flavor);
			}
			
			
			public Object getTransferData(DataFlavor flavor)
			{
				return files;
			}
		};
	}
	
	
	/** What the system opener was asked to open so far. */
	static List<String> opened() throws IOException
	{
		Path log = Path.of(System.getenv().getOrDefault("OPENED_LOG", "opened.log"));
		// A missing log means nothing has been opened yet, so an empty list is returned.
		return Files.exists(log) ? Files.readAllLines(log) : new ArrayList<>();
	}
	
	
	static void waitOpened(String target) throws Exception
	{
		waitFor(target + " in the opener's log", () -> {
			try
			{
				return opened().contains(target);
			}
			catch (IOException e)
			{
				// A read failure counts as not yet, so polling continues until the timeout.
				return false;
			}
		});
	}
}
