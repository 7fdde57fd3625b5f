/*
 * Checks how photos come in and are managed: adding through the chooser, folder scanning, a window
 * drop, EXIF-turned thumbnails, the read timeout of the page image finder, removing, rotating,
 * opening by double-click, the worker limit, and settings that persist across a restart. Each test
 * uses the shared gui, adding photos through WindowTest helpers and waiting on the lists the
 * window keeps.
 */
package ca.vincentcheung.shapecollage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Image;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import unnamed.ImageUtil;
import unnamed.ThumbnailLabel;
import unnamed.WindowCloseAdapter;

class PhotoJobsTest extends WindowTest
{
	@Test
	void addByDialogPreviewsTheFileAndAddsTheImagesOfFolders() throws Exception
	{
		List<File> files = photos(2, 80, 60);
		File sub = dir.resolve("sub").toFile();
		sub.mkdir();
		Files.copy(files.get(0).toPath(), new File(sub, "copy.JPG").toPath());
		// The folder holds two photos, a subfolder with an upper-case .JPG copy and a text file;
		// only the three images must be added, with the subfolder copy last.
		Files.writeString(dir.resolve("notes.txt"), "not a photo");
		
		later(() -> gui.getJMenuBar().getMenu(0).getItem(0).doClick());
		JFileChooser chooser = chooser();
		// The chooser's accessory is a ThumbnailLabel, which gets an icon once a file is selected.
		ThumbnailLabel preview = (ThumbnailLabel) chooser.getAccessory();
		edt(() -> chooser.setSelectedFile(files.get(1)));
		waitFor("the chooser's thumbnail", () -> preview.getIcon() != null);
		edt(() -> {
			chooser.setSelectedFiles(new File[] { dir.toFile() });
			chooser.approveSelection();
		});
		waitFor("the photos", () -> gui.photos.size() == 3);
		assertEquals(Arrays.asList(files.get(0), files.get(1), new File(sub, "copy.JPG")), gui.photos);
		assertEquals("3 photos", gui.photoCountLabel.getText());
		// Each placeholder icon must be replaced by a loaded thumbnail.
		waitFor("the thumbnails", () -> !gui.thumbnails.contains(gui.placeholderIcon));
		assertTrue(gui.previewButton.isEnabled() && gui.createButton.isEnabled());
	}
	
	
	@Test
	void aDropOnTheWindowAddsPhotosAndAnExifTurnedOneShowsUpright() throws Exception
	{
		File turned = exifPhoto("turned.jpg", 80, 40, 6);
		File plain = exifPhoto("plain.jpg", 80, 40, 1);
		edt(() -> gui.contentPanel.getTransferHandler().importData(gui.contentPanel, files(Arrays.asList(turned, plain))));
		waitFor("the thumbnails", () -> gui.thumbnails.size() == 2 && !gui.thumbnails.contains(gui.placeholderIcon));
		Image upright = ((ImageIcon) gui.thumbnails.get(0)).getImage();
		Image landscape = ((ImageIcon) gui.thumbnails.get(1)).getImage();
		// The orientation-6 photo of 80 × 40 gives a portrait thumbnail, the orientation-1 one a
		// landscape thumbnail.
		assertTrue(upright.getHeight(null) > upright.getWidth(null));
		assertTrue(landscape.getWidth(null) > landscape.getHeight(null));
		assertEquals(2, gui.thumbnailsClaimed);
	}
	
	
	@Test
	void findingImagesOnAPageThatStopsSendingEndsAtTheReadTimeout() throws Exception
	{
		CountDownLatch release = new CountDownLatch(1);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "text/html");
			// Length 0 makes the reply open-ended; one img tag is flushed and then the handler
			// blocks, so the reader stalls mid-page.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write("<img src=\"a.jpg\">".getBytes());
			exchange.getResponseBody().flush();
			try
			{
				release.await();
			}
			catch (InterruptedException e)
			{
			}
			exchange.close();
		});
		server.start();
		try
		{
			// findImageUrls must give up through its read timeout within 25 seconds, without
			// reporting the tag from the partial page.
			List<String>[] found = assertTimeoutPreemptively(Duration.ofSeconds(25),
				() -> ImageUtil.findImageUrls(new String[] { "http://127.0.0.1:" + server.getAddress().getPort() + "/page.html" }));
			assertTrue(found[0].isEmpty());
		}
		finally
		{
			// Releasing the latch lets the blocked handler finish so the server can stop.
			release.countDown();
			server.stop(0);
		}
	}
	
	
	@Test
	void removeActsOnTheSelectionFromButtonPopupAndKeyAndAllAfterAsking() throws Exception
	{
		List<File> files = photos(5, 40, 30);
		addPhotos(files);
		edt(() -> {
			gui.photoList.setSelectedIndices(new int[] { 1, 3 });
			ShapeCollageGUI.onResetAction(gui);
		});
		// Removing indices 1 and 3 of five leaves photos 0, 2 and 4.
		assertEquals(Arrays.asList(files.get(0), files.get(2), files.get(4)), gui.photos);
		assertEquals(3, gui.thumbnailsClaimed);
		
		edt(() -> {
			gui.photoList.setSelectedIndex(0);
			ShapeCollageGUI.updateSelectionButtons(gui);
			assertTrue(gui.removeItem.isEnabled());
			gui.removeItem.doClick();
			gui.photoList.setSelectedIndex(1);
			// A typed Delete character on the list removes the selected photo.
			gui.photoList.dispatchEvent(new KeyEvent(gui.photoList, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, (char) KeyEvent.VK_DELETE));
		});
		assertEquals(Arrays.asList(files.get(2)), gui.photos);
		edt(() -> {
			ShapeCollageGUI.updateSelectionButtons(gui);
			assertFalse(gui.rotateLeftItem.isEnabled());
		});
		
		later(() -> ShapeCollageGUI.onResetAction(gui));
		// With nothing selected the action asks first; answer 1 declines and the photo stays.
		assertEquals("Remove all photos?", answer(1));
		assertEquals(1, gui.photos.size());
		later(() -> ShapeCollageGUI.onResetAction(gui));
		answer(0);
		waitFor("no photos", () -> gui.photos.isEmpty() && gui.photoCountLabel.getText().equals("0 photos"));
		assertFalse(gui.createButton.isEnabled());
	}
	
	
	@Test
	void rotatingTurnsTheSelectedThumbnailsAndKeepsTheAngle() throws Exception
	{
		addPhotos(photos(2, 80, 40));
		edt(() -> {
			gui.photoList.setSelectedIndex(1);
			gui.rotateLeftItem.doClick();
		});
		// An untouched photo's rotation is null; a left turn stores 90.
		assertEquals(Arrays.asList(null, 90), gui.rotations);
		Image turned = ((ImageIcon) gui.thumbnails.get(1)).getImage();
		assertTrue(turned.getHeight(null) > turned.getWidth(null));
		edt(() -> {
			gui.rotateRightItem.doClick();
			gui.rotateRightItem.doClick();
		});
		// Two quarter turns from 90 give 270 whichever direction a right turn adds, since -90 and
		// 270 name the same angle.
		assertEquals(Arrays.asList(null, 270), gui.rotations);
	}
	
	
	@Test
	void aDoubleClickOpensThePhotoInTheViewer() throws Exception
	{
		List<File> files = photos(1, 40, 30);
		addPhotos(files);
		edt(() -> {
			Point cell = gui.photoList.indexToLocation(0);
			// A double click 5 pixels inside the first cell opens that photo.
			gui.photoList.dispatchEvent(new MouseEvent(gui.photoList, MouseEvent.MOUSE_CLICKED, 0, 0, cell.x + 5, cell.y + 5, 2, false, MouseEvent.BUTTON1));
		});
		waitOpened(files.get(0).getPath());
	}
	
	
	@Test
	void useAllProcessorsSetsHowManyThumbnailWorkersRun() throws Exception
	{
		edt(() -> gui.allProcessorsItem.doClick());
		assertEquals(1, gui.workerLimit);
		edt(() -> gui.allProcessorsItem.doClick());
		// The item toggles between one worker and one per processor.
		assertEquals(gui.cpuCount, gui.workerLimit);
	}
	
	
	@Test
	void settingsChangedBeforeClosingAreBackAfterARestartUntilDefaultsAreRestored() throws Exception
	{
		File background = photos(1, 40, 30).get(0);
		edt(() -> {
			ShapeCollageGUI.loadFile(gui, background);
			gui.colourRadio.doClick();
			gui.widthField.setText("800");
			gui.heartRadio.doClick();
			gui.allProcessorsItem.doClick();
			// Running the close handler before disposing the window lets it store the settings
			// that the new window reads back.
			new WindowCloseAdapter(gui).windowClosing(null);
			gui.dispose();
			gui = new ShapeCollageGUI();
			gui.setVisible(true);
		});
		assertEquals("800", gui.widthField.getText());
		assertTrue(gui.heartRadio.isSelected());
		assertEquals(1, gui.workerLimit);
		assertTrue(gui.colourRadio.isSelected());
		assertEquals(background, gui.backgroundFile);
		later(() -> ShapeCollageGUI.confirmRestoreDefaults(gui));
		answer(0);
		// Accepting the restore brings back a 1600 width and the rectangle shape.
		waitFor("the defaults", () -> gui.widthField.getText().equals("1600") && gui.rectangleRadio.isSelected());
	}
}
