/*
 * Checks the translations: every language's messages file must have exactly the English keys.
 * Choosing each language from the menu must retitle the window, fit every button of the first tab,
 * keep photos and field text, and persist into a new window.
 */
package ca.vincentcheung.shapecollage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

class LanguagesTest extends WindowTest
{
	static Properties messages(String language) throws Exception
	{
		Properties messages = new Properties();
		// English uses the base file, every other language the name with its code appended.
		String name = language.equals("en") ? "messages" : "messages_" + language;
		messages.load(new InputStreamReader(ShapeCollageGUI.class.getResourceAsStream("/ca/example/shapecollage/" + name + ".properties"), StandardCharsets.UTF_8));
		return messages;
	}
	
	
	/** Asserts that no button inside the panel is cut off by the panel that holds it. */
	static void assertWhole(Container panel, String language)
	{
		// Recurses through nested containers, checking each button against its direct parent,
		// whose coordinates its bounds use.
		for (Component c : panel.getComponents())
		{
			if (c instanceof AbstractButton)
				assertTrue(c.getX() + c.getWidth() <= panel.getWidth() && c.getY() + c.getHeight() <= panel.getHeight(), language + ": " + ((AbstractButton) c).getText());
			else if (c instanceof Container)
				assertWhole((Container) c, language);
		}
	}
	
	
	@Test
	void everyLanguageHasItsOwnFileWithEveryEnglishKey() throws Exception
	{
		Set<Object> keys = messages("en").keySet();
		for (String language : ShapeCollageGUI.LANGUAGES)
			assertEquals(keys, messages(language).keySet(), language);
	}
	
	
	@Test
	void eachLanguageItemTranslatesTheWindowAndKeepsPhotosSettingsAndChoice() throws Exception
	{
		addPhotos(photos(2, 40, 30));
		edt(() -> gui.widthField.setText("900"));
		Set<String> titles = new HashSet<>();
		for (int i = 0; i < ShapeCollageGUI.LANGUAGES.length; i++)
		{
			int item = i;
			// Item 3 of the second menu is a submenu whose items follow the LANGUAGES order.
			edt(() -> ((JMenu) gui.getJMenuBar().getMenu(1).getItem(3)).getItem(item).doClick());
			Properties messages = messages(ShapeCollageGUI.LANGUAGES[i]);
			assertEquals(messages.getProperty("Title"), gui.getTitle());
			JTabbedPane tabs = (JTabbedPane) gui.contentPanel.getComponent(1);
			assertEquals(messages.getProperty("Shape"), tabs.getTitleAt(0));
			assertWhole((Container) tabs.getComponentAt(0), ShapeCollageGUI.LANGUAGES[i]);
			assertEquals(2, gui.photoList.getModel().getSize());
			assertEquals("900", gui.widthField.getText());
			titles.add(gui.getTitle());
		}
		// Distinct titles for each language show that no translation reuses another's title.
		assertEquals(ShapeCollageGUI.LANGUAGES.length, titles.size());
		edt(() -> {
			gui.dispose();
			gui = new ShapeCollageGUI();
		});
		// The last language clicked, LANGUAGES' final entry, must be the one a new window opens
		// in.
		assertEquals(messages("zh_CN").getProperty("Title"), gui.getTitle());
	}
}
