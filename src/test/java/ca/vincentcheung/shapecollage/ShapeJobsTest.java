/*
 * Drives the shape panel of a live ShapeCollageGUI window with synthetic Swing events and checks
 * the outcome through pixels. Steps that return at once run through edt, clicks that may open a
 * modal dialog run through later, and asynchronous results are polled with waitFor. Images are
 * compared whole as pixel arrays, or sampled at chosen points with dark.
 */
package ca.vincentcheung.shapecollage;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JRadioButton;

import org.junit.jupiter.api.Test;

import unnamed.TextImage;

class ShapeJobsTest extends WindowTest
{
	/**
	 * Reads every pixel row by row with a scanline stride equal to the width, so two images of
	 * equal size give equal arrays only if every pixel matches.
	 */
	static int[] pixels(BufferedImage image)
	{
		return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
	}
	
	
	/**
	 * Tests only the low, blue byte of the packed RGB. For grey pixels this is the brightness, so
	 * black (0) is dark and white (255) is not.
	 */
	static boolean dark(BufferedImage image, int x, int y)
	{
		return (image.getRGB(x, y) & 0xFF) < 128;
	}
	
	
	/**
	 * Dispatches straight to the canvas with the left button held and a click count of 1,
	 * bypassing the system event queue, so it must be called on the event thread.
	 */
	void mouse(int id, int x, int y)
	{
		gui.canvas.dispatchEvent(new MouseEvent(gui.canvas, id, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
	}
	
	
	/**
	 * Sends one drag event between press and release, so the canvas sees the whole move from start
	 * to end in a single step.
	 */
	void drawLine(int x0, int y0, int x1, int y1) throws Exception
	{
		edt(() -> {
			mouse(MouseEvent.MOUSE_ENTERED, x0, y0);
			mouse(MouseEvent.MOUSE_PRESSED, x0, y0);
			mouse(MouseEvent.MOUSE_DRAGGED, x1, y1);
			mouse(MouseEvent.MOUSE_RELEASED, x1, y1);
		});
	}
	
	
	/**
	 * Uses later rather than edt because the click may open a modal dialog, and a blocking call
	 * would not return until that dialog closed.
	 */
	void click(Component button) throws Exception
	{
		later(() -> ((AbstractButton) button).doClick());
	}
	
	
	@Test
	void eachShapeOptionPreviewsItsOwnMaskAndEnablesItsRow() throws Exception
	{
		// Holds each preview's pixels as a string, so five entries at the end prove that no two
		// options share a mask.
		Set<String> masks = new HashSet<>();
		for (JRadioButton option : new JRadioButton[] { gui.rectangleRadio, gui.heartRadio, gui.circleRadio, gui.textRadio, gui.customRadio })
		{
			edt(option::doClick);
			BufferedImage mask = (BufferedImage) ((ImageIcon) gui.shapePreviewLabel.getIcon()).getImage();
			masks.add(Arrays.toString(pixels(mask)));
			// The text field should be enabled only for the text option, and the custom controls
			// need both the combo and the canvas enabled.
			assertEquals(option == gui.textRadio, gui.textField.isEnabled());
			assertEquals(option == gui.customRadio, gui.shapeTypeCombo.isEnabled() && gui.canvas.isEnabled());
			// Only the heart and the circle are checked for a filled centre and a blank corner.
			if (option == gui.heartRadio || option == gui.circleRadio)
				assertTrue(dark(mask, mask.getWidth() / 2, mask.getHeight() / 2) && !dark(mask, 0, 0));
		}
		assertEquals(5, masks.size());
	}
	
	
	@Test
	void theFontChosenInTheDialogIsTheOneTheTextShapeIsRenderedWith() throws Exception
	{
		edt(gui.textRadio::doClick);
		// The dialog opens through later, and dialogWith waits until it shows with its list.
		click(gui.textRow[1]);
		dialogWith(javax.swing.JList.class);
		edt(() -> {
			gui.fontField.setText("Mon");
			// setText alone sends no key event, so a KEY_TYPED event is dispatched to make the
			// family list jump to a family starting with the typed text.
			gui.fontField.dispatchEvent(new KeyEvent(gui.fontField, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'o'));
		});
		waitFor("the typed family", () -> String.valueOf(gui.fontFamilyList.getSelectedValue()).startsWith("Mono"));
		edt(() -> {
			gui.fontFamilyList.setSelectedValue("Serif", true);
			gui.fontStyleList.setSelectedIndex(1);
			assertEquals("Serif", gui.fontField.getText());
			// The sample renders at 24 points, yet after OK the stored textFont is 12 points.
			assertEquals(new Font("Serif", Font.ITALIC, 24), gui.fontSample.getFont());
		});
		pressDialogButton("OK");
		assertEquals(new Font("Serif", Font.ITALIC, 12), gui.textFont);
		TextImage shape = (TextImage) ShapeCollageGUI.createShape(gui);
		// The shape built from the GUI must match, pixel for pixel, a TextImage built directly
		// with the same text arguments and font.
		assertArrayEquals(pixels(new TextImage("Text", 0.5, false, new Font("Serif", Font.ITALIC, 12)).getImage()), pixels(shape.getImage()));
		
		click(gui.textRow[1]);
		dialogWith(javax.swing.JList.class);
		edt(() -> gui.fontFamilyList.setSelectedValue("Monospaced", true));
		pressDialogButton("Cancel");
		// Cancel leaves textFont as it was, even though Monospaced was selected in the dialog.
		assertEquals(new Font("Serif", Font.ITALIC, 12), gui.textFont);
	}
	
	
	/**
	 * Clicks every font-dialog button whose text matches, then waits until the dialog is hidden so
	 * that later reads see its result.
	 */
	void pressDialogButton(String text) throws Exception
	{
		edt(() -> {
			for (JButton button : buttons(gui.fontDialog.getContentPane()))
				if (button.getText().equals(text))
					button.doClick();
		});
		waitFor("the font dialog to close", () -> !gui.fontDialog.isShowing());
	}
	
	
	/**
	 * Searches depth-first; a JButton's own children are not searched.
	 */
	static java.util.List<JButton> buttons(java.awt.Container root)
	{
		java.util.List<JButton> found = new java.util.ArrayList<>();
		for (Component c : root.getComponents())
		{
			if (c instanceof JButton)
				found.add((JButton) c);
			else if (c instanceof java.awt.Container)
				found.addAll(buttons((java.awt.Container) c));
		}
		return found;
	}
	
	
	@Test
	void penAndEraserDrawWithTheBrushSizeAndClearAndUseDrawingMakeTheShape() throws Exception
	{
		edt(gui.customRadio::doClick);
		drawLine(40, 100, 200, 100);
		BufferedImage drawn = gui.canvas.copyDrawing();
		// Along the stroke at y = 100, the point 8 px below the centre is dark and the point 15 px
		// below is light, which bounds the default brush width.
		assertTrue(dark(drawn, 120, 100) && dark(drawn, 120, 108) && !dark(drawn, 120, 115));
		
		edt(() -> {
			gui.penToggle.doClick();
			// The spinner is set to 40, and the slider is expected to follow it.
			gui.brushSpinner.setValue(40);
		});
		assertEquals("Eraser", gui.penToggle.getText());
		assertEquals(40, gui.brushSlider.getValue());
		drawLine(120, 60, 120, 140);
		BufferedImage erased = gui.canvas.copyDrawing();
		// The 40 px eraser stroke at x = 120 clears points on the line and 15 px to its side,
		// while (60, 100), which the eraser never reached, stays dark.
		assertTrue(!dark(erased, 120, 100) && !dark(erased, 135, 100) && dark(erased, 60, 100));
		
		edt(((AbstractButton) gui.customRow[8])::doClick);
		BufferedImage mask = (BufferedImage) ((ImageIcon) gui.shapePreviewLabel.getIcon()).getImage();
		// Scales the canvas point into mask coordinates. For example, a 200 px mask from a 400 px
		// canvas checks x = 200 * 60 / 400 = 30.
		assertTrue(dark(mask, mask.getWidth() * 60 / gui.canvas.getWidth(), mask.getHeight() * 100 / gui.canvas.getHeight()));
		
		edt(((AbstractButton) gui.customRow[5])::doClick);
		// After clearing, every pixel must be pure white.
		assertFalse(Arrays.stream(pixels(gui.canvas.copyDrawing())).anyMatch(p -> p != Color.WHITE.getRGB()));
	}
	
	
	@Test
	void presetsLoadIntoTheCanvasTheFirstEntryGivesBackTheDrawingAndTheLastOpensTheShapesPage() throws Exception
	{
		edt(gui.customRadio::doClick);
		drawLine(20, 20, 60, 20);
		int[] drawing = pixels(gui.canvas.copyDrawing());
		edt(() -> gui.shapeTypeCombo.setSelectedIndex(1));
		// A non-null savedDrawing together with a dark centre shows that the preset replaced the
		// canvas and the user's drawing was kept aside.
		waitFor("the star", () -> gui.savedDrawing != null && dark(gui.canvas.copyDrawing(), gui.canvas.getWidth() / 2, gui.canvas.getHeight() / 2));
		assertFalse(dark(gui.canvas.copyDrawing(), 20, 20));
		edt(() -> gui.shapeTypeCombo.setSelectedIndex(0));
		waitFor("the drawing", () -> gui.savedDrawing == null);
		// Selecting entry 0 must restore the kept drawing exactly and clear savedDrawing.
		assertArrayEquals(drawing, pixels(gui.canvas.copyDrawing()));
		edt(() -> gui.shapeTypeCombo.setSelectedIndex(4));
		// The last entry asks the system opener to open the shapes page, so the test watches the
		// opener's log.
		waitOpened("http://shapes.example/shapes.html#utm_source=shapecollage&utm_medium=direct&utm_campaign=2.5.2&utm_nooverride=1&utm_content=shapes");
	}
	
	
	@Test
	void aShapeLoadedFromAUrlClosesTheUrlsStream() throws Exception
	{
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image(40, 40, Color.BLACK), "png", png);
		// A one-element array lets the anonymous stream class count calls while the local variable
		// itself stays effectively final.
		int[] closed = { 0 };
		// A custom handler serves the PNG from memory under a made-up protocol, so no network
		// access is needed.
		URL url = new URL(null, "test:shape.png", new URLStreamHandler()
		{
			protected URLConnection openConnection(URL u)
			{
				return new URLConnection(u)
				{
					public void connect()
					{
					}
					
					
					public InputStream getInputStream()
					{
						return new ByteArrayInputStream(png.toByteArray())
						{
							// Counts calls instead of closing, so the final assertion can require
							// exactly one close.
							public void close()
							{
								closed[0]++;
							}
						};
					}
				};
			}
		});
		edt(() -> ShapeCollageGUI.loadShape(gui, url));
		assertTrue(dark(gui.canvas.copyDrawing(), gui.canvas.getWidth() / 2, gui.canvas.getHeight() / 2));
		assertEquals(1, closed[0]);
	}
	
	
	@Test
	void aDrawingSavedAsPngAndOpenedAgainComesBackTheSame() throws Exception
	{
		edt(gui.customRadio::doClick);
		drawLine(30, 30, 150, 200);
		int[] drawing = pixels(gui.canvas.copyDrawing());
		click(gui.customRow[7]);
		JFileChooser save = chooser();
		edt(() -> {
			// The file is chosen without an extension, and the test expects drawing.png to appear.
			save.setSelectedFile(dir.resolve("drawing").toFile());
			save.approveSelection();
		});
		File png = dir.resolve("drawing.png").toFile();
		waitFor("the PNG", png::isFile);
		// The canvas is cleared before reopening, so a matching drawing can only come from the
		// saved file.
		edt(((AbstractButton) gui.customRow[5])::doClick);
		click(gui.customRow[6]);
		JFileChooser open = chooser();
		edt(() -> {
			open.setSelectedFile(png);
			open.approveSelection();
		});
		waitFor("the drawing", () -> Arrays.equals(drawing, pixels(gui.canvas.copyDrawing())));
		// Opening a file returns the preset combo to its first entry.
		assertEquals(0, gui.shapeTypeCombo.getSelectedIndex());
	}
	
	
	@Test
	void anImageDroppedOnTheShapePreviewBecomesTheCustomShapeAndAnUnreadableOneGivesAMessage() throws Exception
	{
		BufferedImage black = image(100, 100, Color.BLACK);
		File png = dir.resolve("mask.png").toFile();
		ImageIO.write(black, "png", png);
		// The dropped list starts with a .txt path that is never written, followed by the PNG; the
		// PNG must still become the custom shape.
		edt(() -> gui.shapePreviewLabel.getTransferHandler().importData(gui.shapePreviewLabel, files(Arrays.asList(dir.resolve("x.txt").toFile(), png))));
		waitFor("the custom shape", () -> gui.customRadio.isSelected());
		// A point near the top edge is dark because the all-black image covers the whole canvas.
		assertTrue(dark(gui.canvas.copyDrawing(), gui.canvas.getWidth() / 2, 5));
		
		File bad = dir.resolve("bad.png").toFile();
		Files.writeString(bad.toPath(), "not an image");
		edt(() -> gui.canvas.getTransferHandler().importData(gui.canvas, files(Arrays.asList(bad))));
		// answer(0) dismisses the error message and returns its text; savedDrawing staying null
		// shows the bad drop changed nothing.
		assertEquals("Cannot open bad.png", answer(0));
		assertNull(gui.savedDrawing);
	}
}
