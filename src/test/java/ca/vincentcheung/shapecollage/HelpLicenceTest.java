/*
 * Checks the help menu: link items, the help dialog's hyperlinks, the update check and the licence
 * dialog with key validation. serve starts a loopback HttpServer that returns the current answer
 * and points the collage.updateUrl and collage.licenseUrl properties at it; stopServer stops it
 * and resets both properties after each test.
 */
package ca.vincentcheung.shapecollage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.event.HyperlinkEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class HelpLicenceTest extends WindowTest
{
	HttpServer server;
	String answer;
	/**
	 * Request URIs in arrival order, so tests can check the query that was sent.
	 */
	final List<String> asked = new ArrayList<>();
	
	
	/** Serves answer at 127.0.0.1 and points the update and licence addresses there. */
	void serve(String text) throws Exception
	{
		answer = text;
		// Port 0 lets the system pick a free port, which is read back to build the addresses.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			asked.add(exchange.getRequestURI().toString());
			// answer is read on each request, so changing it alters the next reply without a
			// restart.
			byte[] body = (answer + "\n").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		System.setProperty("collage.updateUrl", base + "/version.txt");
		System.setProperty("collage.licenseUrl", base + "/validate");
	}
	
	
	@AfterEach
	void stopServer()
	{
		if (server != null)
			server.stop(0);
		// The update address is set to loopback port 9 instead of cleared, while the licence
		// address is removed.
		System.setProperty("collage.updateUrl", "http://127.0.0.1:9/version.txt");
		System.clearProperty("collage.licenseUrl");
	}
	
	
	JMenu help()
	{
		return gui.getJMenuBar().getMenu(2);
	}
	
	
	@Test
	void eachLinkItemOpensItsPageInTheBrowser() throws Exception
	{
		edt(() -> {
			// Items 1, 2, 3 and 7 each open one page, checked below in the same order.
			for (int i : new int[] { 1, 2, 3, 7 })
				help().getItem(i).doClick();
		});
		for (String page : new String[] { "http://help.example/help.html", "http://gallery.example/gallery.html", "http://print.example/print.html",
			"http://upgrade.example/upgrade.html" })
			waitOpened(page);
	}
	
	
	@Test
	void theHelpDialogOpensItsLinksOnlyWhenActivated() throws Exception
	{
		later(() -> help().getItem(0).doClick());
		JEditorPane pane = dialogWith(JEditorPane.class);
		URL link = new URL("http://help.example/help.html#activated");
		edt(() -> {
			pane.fireHyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ENTERED, new URL("http://help.example/entered")));
			pane.fireHyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, link));
		});
		waitOpened(link.toString());
		// Only the ACTIVATED event opens its link, fragment included; ENTERED opens nothing.
		assertFalse(opened().contains("http://help.example/entered"));
		assertTrue(pane.getText().contains("href=\"http://help.example/help.html\""));
		answer(0);
		later(() -> help().getItem(8).doClick());
		assertEquals("Photo Collage 2.5.2", answer(0));
	}
	
	
	@Test
	void checkForUpdatesSaysCurrentOffersANewerVersionAndReportsNoServer() throws Exception
	{
		serve("2.5.2");
		later(() -> help().getItem(5).doClick());
		assertEquals("You have the latest version, 2.5.2.", answer(0));
		// The next check reads the newer number and offers a download, which opens the download
		// page.
		answer = "2.6.0";
		later(() -> help().getItem(5).doClick());
		assertEquals("Version 2.6.0 is available. Download it?", answer(0));
		waitOpened("http://download.example/download.html");
		server.stop(0);
		later(() -> help().getItem(5).doClick());
		assertEquals("Cannot connect to the update server.", answer(0));
		// With the server stopped, checkForUpdate returns null.
		assertNull(ShapeCollageGUI.checkForUpdate(gui));
	}
	
	
	@Test
	void aWrongKeyIsRefusedAndNothingIsStored() throws Exception
	{
		later(() -> help().getItem(6).doClick());
		waitFor("the licence dialog", () -> gui.licenseDialog != null && gui.licenseDialog.isShowing());
		assertEquals("Free version", gui.licenseState.getText());
		edt(() -> {
			gui.licenseField.setText("ABCD-EFGH-IJKL-MNOP");
			ShapeCollageGUI.applyLicenseKey(gui);
		});
		assertEquals("Invalid key", answer(0));
		// A refused key leaves no Key preference and the free version in place.
		assertNull(gui.preferences.get("Key", null));
		assertFalse(ShapeCollageGUI.isProVersion(gui));
		edt(() -> ShapeCollageGUI.hideUpgradeDialog(gui));
		assertFalse(gui.licenseDialog.isShowing());
	}
	
	
	@Test
	void afterThreeCollagesTheLicenceDialogShowsAtStart() throws Exception
	{
		edt(() -> {
			// A stored count of 3 collages makes the new window open the licence dialog.
			Preferences.userNodeForPackage(ShapeCollageGUI.class).putInt("Collages", 3);
			gui.dispose();
			gui = new ShapeCollageGUI();
			gui.setVisible(true);
		});
		waitFor("the licence dialog", () -> gui.licenseDialog != null && gui.licenseDialog.isShowing());
	}
	
	
	@Test
	void aStoredKeyTheLicenceServerRefusesIsRemovedAndNoAnswerKeepsIt() throws Exception
	{
		gui.preferences.put("Key", "stored");
		System.setProperty("collage.licenseUrl", "http://127.0.0.1:9/validate");
		ShapeCollageGUI.validateWebKey(gui, "stored");
		Thread.sleep(1000);
		// When the licence address gets no answer, the stored key stays after a second.
		assertEquals("stored", gui.preferences.get("Key", null));
		serve("refused");
		ShapeCollageGUI.validateWebKey(gui, "stored");
		waitFor("the key to go", () -> gui.preferences.get("Key", null) == null);
		// A "refused" reply removes the key; the key is sent as the query parameter.
		assertEquals("/validate?key=stored", asked.get(0));
	}
}
