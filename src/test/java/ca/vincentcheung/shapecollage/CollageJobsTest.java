/*
 * Drives the window's collage jobs end to end through WindowTest helpers: tests set controls,
 * start a preview or a create, wait until gui.running clears, then inspect the written file, the
 * layout kept in gui.wordCloud or the message shown. Some tests also call WordCloud, PsdWriter and
 * CircleMaskImage directly, reading PSD bytes with a DataInputStream. Each test works on the
 * shared gui and the temporary dir.
 */
package ca.vincentcheung.shapecollage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JSlider;
import javax.swing.JSpinner;

import org.junit.jupiter.api.Test;

import unnamed.CircleMaskImage;
import unnamed.PsdWriter;
import unnamed.RatioLayout;
import unnamed.SpacingKeyAdapter;
import unnamed.WordCloud;

class CollageJobsTest extends WindowTest
{
	void press(JComponent c)
	{
		// A button-1 press at (1, 1) sent straight to the component, so press listeners run
		// without a real click; pressing a slider or a field selects the size mode it belongs to.
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
	}
	
	
	void create(String output) throws Exception
	{
		edt(() -> {
			gui.outputField.setText(output);
			gui.createButton.doClick();
		});
		// Output text and the click happen in one step, so the job always writes to the path
		// given.
		waitFor("the collage", () -> !gui.running);
	}
	
	
	WordCloud preview() throws Exception
	{
		edt(gui.previewButton::doClick);
		// Returns the layout only once no job is running and the window holds one.
		waitFor("the layout", () -> !gui.running && gui.wordCloud != null);
		return gui.wordCloud;
	}
	
	
	@Test
	void theSizeChoiceFollowsThePressedControlAndTheEstimateNamesABadField() throws Exception
	{
		edt(() -> {
			press(gui.photoSizeSlider);
			assertTrue(gui.photoSizeRadio.isSelected());
			press(gui.heightField);
			assertTrue(gui.collageSizeRadio.isSelected());
			gui.widthField.setText("2000");
			gui.heightField.setText("1000");
		});
		// 2000 × 1000 = 2,000,000 pixels, shown as 2.0 megapixels; the label follows the field
		// text without any Enter.
		assertEquals("2000 x 1000 = 2.0 megapixels", gui.estimateLabel.getText());
		edt(() -> gui.heightField.setText("-5"));
		assertEquals("Invalid size", gui.estimateLabel.getText());
	}
	
	
	@Test
	void thePhotoCountFieldIsUsableOnlyForItsModeAndKeepsItsLastGoodValue() throws Exception
	{
		edt(() -> {
			assertFalse(gui.countField.isEnabled());
			new SpacingKeyAdapter(gui).keyTyped(null);
			assertTrue(gui.useCountRadio.isSelected() && gui.countField.isEnabled());
			gui.countField.setText("40");
			gui.countField.postActionEvent();
			// A value that is not a number is refused and the field falls back to the last
			// accepted one, 40.
			gui.countField.setText("x1");
			gui.countField.postActionEvent();
			assertEquals("40", gui.countField.getText());
			gui.fillRadio.doClick();
			assertFalse(gui.countField.isEnabled());
		});
	}
	
	
	@Test
	void eachSliderAndItsSpinnerKeepEachOtherEqual() throws Exception
	{
		JSlider[] sliders = { gui.photoSizeSlider, gui.spacingSlider, gui.rotationSlider, gui.borderSlider, gui.brushSlider };
		JSpinner[] spinners = { gui.photoSizeSpinner, gui.spacingSpinner, gui.rotationSpinner, gui.borderSpinner, gui.brushSpinner };
		edt(() -> {
			for (int i = 0; i < sliders.length; i++)
			{
				// Values one and two above each minimum stay in range whatever the scale of the
				// control, and the check runs in both directions.
				sliders[i].setValue(sliders[i].getMinimum() + 1);
				assertEquals(sliders[i].getMinimum() + 1, spinners[i].getValue());
				spinners[i].setValue(sliders[i].getMinimum() + 2);
				assertEquals(sliders[i].getMinimum() + 2, sliders[i].getValue());
			}
			gui.opacitySlider.setValue(30);
			assertEquals("30%", gui.opacityLabel.getText());
		});
		assertEquals(10, gui.spacingSlider.getMinimum());
	}
	
	
	@Test
	void previewLaysOutRearrangeKeepsTheLayoutAndAShapeChangeDropsIt() throws Exception
	{
		addPhotos(photos(6, 40, 30));
		WordCloud layout = preview();
		assertEquals(1600, layout.getWidth());
		assertNotNull(gui.previewLabel.getIcon());
		// The item at index 3 of the first menu rearranges; the same layout object must remain
		// afterwards.
		edt(() -> gui.getJMenuBar().getMenu(0).getItem(3).doClick());
		waitFor("the rearranged layout", () -> !gui.running);
		assertSame(layout, gui.wordCloud);
		edt(gui.circleRadio::doClick);
		// Changing the shape discards the layout, so the next job lays out again.
		assertNull(gui.wordCloud);
	}
	
	
	@Test
	void aCaptionJoinsThePreviewedLayoutAndALayoutSettingMakesCreateLayOutAfresh() throws Exception
	{
		addPhotos(photos(3, 80, 60));
		WordCloud layout = preview();
		File plain = dir.resolve("plain.png").toFile(), captioned = dir.resolve("captioned.png").toFile();
		create(plain.getPath());
		edt(() -> gui.captionField.setText("Hello"));
		create(captioned.getPath());
		assertSame(layout, gui.wordCloud);
		// The whole 1600 × 1200 pixel arrays are compared; the caption must change some pixel even
		// though the layout is reused.
		assertFalse(Arrays.equals(ImageIO.read(plain).getRGB(0, 0, 1600, 1200, null, 0, 1600), ImageIO.read(captioned).getRGB(0, 0, 1600, 1200, null, 0, 1600)));
		edt(() -> {
			gui.widthField.setText("800");
			gui.heightField.setText("600");
			gui.useCountRadio.doClick();
			gui.countField.setText("9");
		});
		// Changing the size or count settings drops the layout.
		assertNull(gui.wordCloud);
		File output = dir.resolve("afresh.png").toFile();
		create(output.getPath());
		assertEquals(800, ImageIO.read(output).getWidth());
		assertEquals(600, ImageIO.read(output).getHeight());
		// A count of 9 shows that create built a new layout from the current fields.
		assertEquals(9, gui.wordCloud.getCount());
	}
	
	
	@Test
	void twentyPhotosInAHeartGiveAJpegOfTheCollageSizeAndTheLicenceReminder() throws Exception
	{
		addPhotos(photos(20, 80, 60));
		edt(gui.heartRadio::doClick);
		File output = dir.resolve("heart.jpg").toFile();
		create(output.getPath());
		BufferedImage collage = ImageIO.read(output);
		assertEquals(1600, collage.getWidth());
		assertEquals(1200, collage.getHeight());
		// OR-ing with 0x0F0F0F sets the low four bits of each channel, so JPEG noise near white
		// still matches: 0xFFF2F5F8 becomes 0xFFFFFFFF. Corners 5 pixels in lie outside the heart.
		assertEquals(Color.WHITE.getRGB(), collage.getRGB(5, 5) | 0x0F0F0F);
		assertEquals(Color.WHITE.getRGB(), collage.getRGB(5, 1195) | 0x0F0F0F);
		assertEquals(Color.WHITE.getRGB(), collage.getRGB(1595, 1195) | 0x0F0F0F);
		assertTrue(gui.openLink.isEnabled());
		assertEquals(1, ShapeCollageGUI.getSelectedCount(gui));
		assertEquals(1, ShapeCollageGUI.getTotalCount(gui));
		waitFor("the licence reminder", () -> gui.licenseDialog != null && gui.licenseDialog.isShowing());
		// Clicking the link after a create opens the file that was written.
		edt(() -> gui.openLink.dispatchEvent(new MouseEvent(gui.openLink, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1)));
		waitOpened(output.getPath());
	}
	
	
	/** Whether the pixel is within 40 of the colour in each channel. */
	static boolean near(int p, Color colour)
	{
		// Compares red, green and blue taken by shifting, ignoring alpha; each difference must be
		// under 40. A pixel of (230, 160, 0) against orange (255, 200, 0) fails, since green
		// differs by exactly 40.
		return Math.abs((p >> 16 & 0xFF) - colour.getRed()) < 40 && Math.abs((p >> 8 & 0xFF) - colour.getGreen()) < 40 && Math.abs((p & 0xFF) - colour.getBlue()) < 40;
	}
	
	
	/** Whether some pixel of the image is near the colour. */
	static boolean shows(BufferedImage image, Color colour)
	{
		// Reads every pixel into one row-major array, with the scan width equal to the image
		// width.
		return Arrays.stream(image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth())).anyMatch(p -> near(p, colour));
	}
	
	
	/** Whether more pixels of the middle column than of the middle row are near the colour. */
	static boolean upright(BufferedImage image, Color colour)
	{
		int across = 0, down = 0;
		for (int x = 0; x < image.getWidth(); x++)
			across += near(image.getRGB(x, image.getHeight() / 2), colour) ? 1 : 0;
		for (int y = 0; y < image.getHeight(); y++)
			down += near(image.getRGB(image.getWidth() / 2, y), colour) ? 1 : 0;
		// A tall patch of the colour crosses the middle column more than the middle row; with 400
		// × 300 output the row has 400 samples and the column 300.
		return down > across;
	}
	
	
	@Test
	void anExifTurnedPhotoIsDrawnUprightAndASecondLayoutTurnsAPhotoAsTheFirstDid() throws Exception
	{
		// Orientation 6 stores the pixels turned, so an upright draw of this 80 × 40 photo is
		// taller than wide; the rotation slider at 0 leaves EXIF as the only turn.
		addPhotos(Arrays.asList(exifPhoto("turned.jpg", 80, 40, 6)));
		edt(() -> {
			gui.rotationSlider.setValue(0);
			gui.widthField.setText("400");
			gui.heightField.setText("300");
		});
		File output = dir.resolve("upright.png").toFile();
		create(output.getPath());
		assertTrue(upright(ImageIO.read(output), Color.ORANGE));
		
		File photo = photos(1, 80, 40).get(0);
		WordCloud cloud = new WordCloud(new RatioLayout(), new int[] { 400, 300 }, 0, -1, 0, 1, 0.03, false, false, 0, 0, 0.5);
		// Laying out twice with the same 90-degree angle must turn the photo as the first pass
		// did.
		for (int i = 0; i < 2; i++)
			cloud.layout(new Object[] { photo }, new int[] { 90 }, null);
		cloud.relaxPositions(null, null, Color.WHITE, null);
		// Hue 0 at saturation 0.8 and brightness 0.9 is the colour the three-photo test expects
		// for photo 0.
		assertTrue(upright(cloud.render(0.01, 0.01, true, Color.WHITE, Color.WHITE, null, null, null, null), Color.getHSBColor(0, 0.8f, 0.9f)));
	}
	
	
	@Test
	void threePhotosInARectangleAtDefaultSettingsAreAllDrawn() throws Exception
	{
		addPhotos(photos(3, 80, 60));
		File output = dir.resolve("three.jpg").toFile();
		create(output.getPath());
		// No skipped photo means each of the three was placed.
		assertFalse(gui.wordCloud.hasSkipped());
		BufferedImage collage = ImageIO.read(output);
		for (int i = 0; i < 3; i++)
			assertTrue(shows(collage, Color.getHSBColor(i / 3f, 0.8f, 0.9f)), "photo " + i);
	}
	
	
	@Test
	void photoSizeModeWithTheSmallestSpacingPreviewsAndCreatesARectangle() throws Exception
	{
		addPhotos(photos(4, 80, 60));
		edt(() -> {
			press(gui.photoSizeRadio);
			gui.photoSizeSlider.setValue(200);
			gui.spacingSlider.setValue(10);
		});
		// In photo-size mode the layout is at least as wide as the chosen photo size of 200.
		assertTrue(preview().getWidth() >= 200);
		File output = dir.resolve("small-spacing.png").toFile();
		create(output.getPath());
		// The file takes its width from the layout, not from the width field.
		assertEquals(gui.wordCloud.getWidth(), ImageIO.read(output).getWidth());
	}
	
	
	@Test
	void aLayeredPsdHoldsOneLayerPerPhotoAndTheBackground() throws Exception
	{
		addPhotos(photos(5, 80, 60));
		edt(() -> {
			gui.outputField.setText(dir.resolve("layers.jpg").toString());
			gui.psdCheck.doClick();
		});
		// Turning on PSD output swaps the extension in the output field.
		assertEquals(dir.resolve("layers.psd").toString(), gui.outputField.getText());
		create(gui.outputField.getText());
		try (DataInputStream psd = new DataInputStream(new FileInputStream(gui.outputField.getText())))
		{
			// The four-byte PSD file signature.
			assertEquals(0x38425053, psd.readInt());
			// Skips the 2-byte version and 6 reserved bytes before the channel count, height and
			// width; the next 4 skipped bytes are depth and colour mode.
			psd.skipBytes(8);
			assertEquals(3, psd.readShort());
			assertEquals(1200, psd.readInt());
			assertEquals(1600, psd.readInt());
			psd.skipBytes(4);
			// Skips the colour mode data and then the image resources, each preceded by its own
			// length.
			psd.skipBytes(psd.readInt());
			psd.skipBytes(psd.readInt());
			int layerSection = psd.readInt();
			psd.readInt();
			assertEquals(6, psd.readShort());
			// Layer count 6 is the five photos plus the background; the 6 already read (layer info
			// length and count) come off the section length to reach the merged image.
			psd.skipBytes(layerSection - 6);
			// Compression 1 is RLE, followed by one 2-byte byte count for each row of each of the
			// 3 channels, then the rows themselves.
			assertEquals(1, psd.readShort());
			int rows = 0;
			for (int i = 0; i < 3 * 1200; i++)
				rows += psd.readShort();
			psd.skipBytes(rows);
			// Reaching end of stream right after the merged rows shows that no stray bytes follow.
			assertEquals(-1, psd.read());
		}
	}
	
	
	@Test
	void aPsdLayerCutFromALargerImageHoldsOnlyItsOwnPixels() throws Exception
	{
		File file = dir.resolve("part.psd").toFile();
		PsdWriter psd = new PsdWriter(file.getPath(), 100, 100, 1);
		psd.addLayer(new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB).getSubimage(20, 30, 10, 10), 20, 30);
		psd.finish();
		try (DataInputStream in = new DataInputStream(new FileInputStream(file)))
		{
			in.skipBytes(86);
			// Bounds are top, left, bottom, right: rows 30–40 and columns 20–30, exactly the 10 ×
			// 10 cut and not the 100 × 100 parent.
			for (int bound : new int[] { 30, 20, 40, 30 })
				assertEquals(bound, in.readInt());
			in.skipBytes(4);
			// The alpha channel: compression, ten row lengths and ten rows of one run each.
			assertEquals(2 + 10 * 2 + 10 * 2, in.readInt());
		}
	}
	
	
	@Test
	void aTransparentBackgroundPngKeepsItsAlpha() throws Exception
	{
		addPhotos(photos(12, 80, 60));
		edt(() -> {
			gui.circleRadio.doClick();
			gui.transparentRadio.doClick();
			gui.widthField.setText("400");
			gui.heightField.setText("300");
		});
		assertFalse(gui.backgroundSwatch.isEnabled());
		File output = dir.resolve("clear.png").toFile();
		create(output.getPath());
		BufferedImage collage = ImageIO.read(output);
		// Shifting right unsigned by 24 yields alpha: the corner is fully clear and some pixel
		// must be fully opaque.
		assertEquals(0, collage.getRGB(0, 0) >>> 24);
		assertTrue(Arrays.stream(collage.getRGB(0, 0, 400, 300, null, 0, 400)).anyMatch(p -> p >>> 24 == 255));
	}
	
	
	@Test
	void manyLargePhotosInACirclePreviewAndTheShapeCountsObjectsUnderHalfAnImagePixel() throws Exception
	{
		addPhotos(photos(1, 80, 60));
		edt(() -> {
			gui.circleRadio.doClick();
			press(gui.photoSizeRadio);
			gui.photoSizeSlider.setValue(1000);
			gui.spacingSlider.setValue(300);
			gui.useCountRadio.doClick();
			gui.countField.setText("200");
		});
		// Count mode gives exactly 200 photos even at the largest photo size and spacing.
		assertEquals(200, preview().getCount());
		
		CircleMaskImage circle = new CircleMaskImage();
		circle.setCanvasSize(new int[] { 100, 100 }, new double[] { 10, 10 });
		// Objects far smaller than the canvas cells must still be counted as fitting.
		assertTrue(circle.assign(new int[] { 100, 100 }, new double[] { 0.05, 0.05 }, 1) > 0);
	}
	
	
	@Test
	void stopEndsALargeJobWithinSecondsAndTheWindowStaysUsable() throws Exception
	{
		addPhotos(photos(1, 40, 30));
		edt(() -> {
			gui.fillRadio.doClick();
			gui.spacingSlider.setValue(10);
			// Fill mode, the smallest spacing and animation over an 8000 × 8000 canvas keep the
			// job running long enough to stop it.
			gui.animateCheck.doClick();
		});
		edt(() -> {
			gui.widthField.setText("8000");
			gui.heightField.setText("8000");
			gui.outputField.setText(dir.resolve("big.jpg").toString());
			gui.createButton.doClick();
			// While a job runs, the create button reads Stop and a second click ends the job.
			assertEquals("Stop", gui.createButton.getText());
		});
		Thread.sleep(1500);
		long stopped = System.currentTimeMillis();
		edt(gui.createButton::doClick);
		waitFor("the job to stop", () -> !gui.running);
		// The stop must finish within 10 seconds of the click, with the progress bar showing
		// Stopped and the button back to Create.
		assertTrue(System.currentTimeMillis() - stopped < 10000);
		assertEquals("Stopped", gui.progressBar.getString());
		assertEquals("Create", gui.createButton.getText());
	}
	
	
	@Test
	void theCollageJobsRefuseWithoutPhotosValidSizeOrOutputAndReportAnUnwritableFile() throws Exception
	{
		edt(gui.previewButton::doClick);
		later(() -> gui.getJMenuBar().getMenu(0).getItem(6).doClick());
		assertEquals("Add some photos first.", answer(0));
		addPhotos(photos(2, 40, 30));
		edt(() -> gui.widthField.setText("wide"));
		edt(gui.previewButton::doClick);
		assertEquals("Invalid size", answer(0));
		edt(() -> gui.widthField.setText("300"));
		later(gui.createButton::doClick);
		JFileChooser chooser = chooser();
		edt(chooser::cancelSelection);
		// Cancelling the output chooser starts no job.
		assertFalse(gui.running);
		later(() -> gui.getJMenuBar().getMenu(0).getItem(7).doClick());
		assertEquals("Preview a layout first.", answer(0));
		later(() -> gui.getJMenuBar().getMenu(0).getItem(11).doClick());
		assertEquals("Create a collage first.", answer(0));
		create(dir.resolve("missing/folder/out.png").toString());
		// An output path inside folders that do not exist leads to a message starting with "Cannot
		// write".
		assertTrue(answer(0).startsWith("Cannot write"));
	}
	
	
	@Test
	void anImageDroppedOnTheBackgroundThumbnailBecomesTheBackground() throws Exception
	{
		List<File> files = photos(1, 80, 60);
		// Dropping a file list on the background label selects image mode, enables browsing and
		// disables the colour swatch.
		edt(() -> gui.backgroundLabel.getTransferHandler().importData(gui.backgroundLabel, files(files)));
		waitFor("the background image", () -> gui.imageRadio.isSelected() && gui.backgroundLabel.getIcon() != null);
		assertEquals(files.get(0), ShapeCollageGUI.backgroundImage(gui));
		assertTrue(gui.backgroundBrowse.isEnabled());
		assertFalse(gui.backgroundSwatch.isEnabled());
	}
	
	
	@Test
	void theOutputFieldGetsTheExtensionOfItsFormat() throws Exception
	{
		// Each case is output text, PSD flag, expected text: an unknown extension such as .txt
		// gets .jpg added, and a .psd name without the PSD flag falls back to .jpg.
		String[][] cases = { { "a", "false", "a.jpg" }, { "a.png", "false", "a.png" }, { "a.psd", "false", "a.jpg" }, { "a.txt", "false", "a.txt.jpg" },
			{ "a.png", "true", "a.psd" }, { "a", "true", "a.psd" } };
		for (String[] c : cases)
		{
			edt(() -> {
				gui.outputField.setText(c[0]);
				gui.psdCheck.setSelected(Boolean.parseBoolean(c[1]));
				assertTrue(ShapeCollageGUI.ensureOutputAndRefresh(gui));
			});
			// Read once edt returns, after the field has been rewritten.
			assertEquals(c[2], gui.outputField.getText());
		}
	}
}
