/*
 * Builds and runs the collage program's main window: a photo list, three tabs of shape, layout and
 * appearance settings, a preview with a progress bar and buttons, and an output path. Each control
 * that holds a setting is registered under a key, so its first state can be kept as a default,
 * saved to user preferences, restored, and carried over when the window is rebuilt in another
 * language. Photos, their thumbnails and their turns live in three parallel lists; every change to
 * them happens under the monitor of the photos list, and that monitor is notified when the set of
 * entries changes. A layout is made by newLayout. startJob then runs its layout, relaxing and
 * rendering stages on a worker thread and keeps the result in wordCloud and collage. reset drops
 * both whenever a setting they depend on changes. The static methods take the window as their
 * argument so that other classes can call them as handlers.
 */
package ca.vincentcheung.shapecollage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TooManyListenersException;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.filechooser.FileFilter;

import unnamed.*;

/**
 * The main window: the photo list, the Shape, Layout and Appearance tabs, the preview and the
 * output file, and every job that they start.
 */
@SuppressWarnings({ "serial", "rawtypes", "unchecked" })
public final class ShapeCollageGUI extends JFrame
{
	// Shown in the About box and compared as plain text with the first line that the update
	// address answers, so any difference, not only a higher number, leads to the download prompt.
	public static final String VERSION = "2.5.2";
	// Lower-case extensions for photos, background images and drawings; the folder-walking filter
	// and every image chooser are built from this one list.
	static final String[] IMAGE_EXTENSIONS = { "bmp", "gif", "jpg", "jpeg", "jpe", "png", "tif", "tiff" };
	// Filter with empty descriptions, used only by isImage to test files found while walking
	// folders, so it never shows in a chooser.
	private static final ExtensionFileFilter IMAGE_FILTER = new ExtensionFileFilter(IMAGE_EXTENSIONS, "", "");
	// Codes in the same order as the listener array in buildMenus, which pairs them by index; a
	// code with an underscore becomes a language and country locale in bundle.
	static final String[] LANGUAGES = { "en", "es", "fr", "hu", "it", "ja", "ko", "nl", "no", "pl", "pt", "ru", "th", "tr", "zh_TW", "zh_CN" };
	// Passed with the key to TokenCodec.decode in licensee.
	private static final String LICENSE_PREFIX = "Licensee:";
	// Opened by openHelp and put in place of the %0 placeholder in the help text.
	private static final String HELP_URL = "http://help.example/help.html";
	// Shared by every window and read by text, so it must be set before buildWindow runs, as both
	// the constructor and setLanguage do.
	private static ResourceBundle messages;
	
	// Entry i of photos, thumbnails and rotations belongs to the same photo; the lists are only
	// changed while holding the monitor of photos, so the three always have the same length.
	public List photos = new ArrayList();
	// Each new photo starts with placeholderIcon; rotatePhotos turns only entries that have been
	// replaced by a real thumbnail.
	public List thumbnails = new ArrayList();
	// Null for a photo that was never turned, otherwise its turn in degrees, kept to 0, 90, 180 or
	// 270 by the wrap in rotatePhotos.
	public List rotations = new ArrayList();
	// A position in the parallel lists; onResetAction lowers it by one for each removed entry that
	// lies before it, so it keeps pointing at the same photo.
	public int thumbnailsClaimed;
	public int cpuCount = Runtime.getRuntime().availableProcessors();
	// Passed to setWorkerCount for each new layout: the processor count while the All processors
	// option is on, else 1; set in loadSettings and updateWorkerLimit.
	public int workerLimit = cpuCount;
	// Cleared under the photos lock while a collage renders, and set back with notifyAll when the
	// job ends, however it ends.
	public boolean loadThumbnails = true;
	public boolean showSelection = true;
	// Transparent 100 by 100 image shared by every photo that has no thumbnail yet; rotatePhotos
	// tells a placeholder apart by identity with this object.
	public ImageIcon placeholderIcon = new ImageIcon(new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB));
	public String[] shapeNames;
	public ImageIcon[] shapeIcons;
	public BufferedImage savedDrawing;
	// Folder that each chooser opens in; it stays null until the first approved choice, and
	// JFileChooser then starts in its default folder.
	public File lastDirectory;
	// Holds the registered settings, the font, the background path, the language, the window
	// bounds, the licence key and the collage total.
	public Preferences preferences = Preferences.userNodeForPackage(ShapeCollageGUI.class);
	
	/** Each setting's key and the control that holds it, and the value it starts with. */
	final Map<String, JComponent> settings = new LinkedHashMap();
	final Map<String, String> defaults = new LinkedHashMap();
	// Drawing surface for the custom shape; its preferred size sets the size of loaded and blank
	// drawings.
	final DrawingCanvas canvas = new DrawingCanvas();
	// Family and style come from the font dialog or from preferences; the size stays 12 because
	// applyFontStyle and loadSettings both build it at 12.
	Font textFont = new Font("SansSerif", Font.BOLD, 12);
	// Kept even while the image option is off; backgroundImage hands it on only while that option
	// is selected.
	File backgroundFile;
	// wordCloud is the last layout that a job finished without being stopped, used for previews,
	// rearranging and rendering. runningCloud is the layout of the job in progress, the one that
	// Stop cancels, and it is null between jobs.
	WordCloud wordCloud, runningCloud;
	// Rendered image of the last finished collage, or null; reset and each new job clear it.
	BufferedImage collage;
	// True from startJob until the job's closing step runs on the event thread; most actions
	// return at once while it holds.
	boolean running;
	// Collages finished in this session, apart from the stored total under the Collages key.
	int collageCount;
	// Last count text that passed the check in updatePhotoState. newLayout parses this value
	// rather than the field, so the count always fits an int.
	String lastGoodCount = "100";
	
	JPanel contentPanel;
	JList photoList;
	JLabel photoCountLabel, shapePreviewLabel, estimateLabel, backgroundSwatch, backgroundLabel, borderSwatch, opacityLabel, previewLabel, openLink, fontSample;
	JButton previewButton, createButton;
	JMenuItem rotateLeftItem, rotateRightItem, removeItem;
	JPopupMenu popup;
	JRadioButton rectangleRadio, heartRadio, circleRadio, textRadio, customRadio, collageSizeRadio, photoSizeRadio, eachOnceRadio, useCountRadio, fillRadio, colourRadio, transparentRadio, imageRadio;
	JTextField textField, widthField, heightField, countField, captionField, outputField, fontField, licenseField;
	JCheckBox verticalCheck, randomOffsetCheck, sameSizeCheck, animateCheck, shadowCheck, psdCheck;
	JCheckBoxMenuItem allProcessorsItem;
	JComboBox shapeTypeCombo;
	JToggleButton penToggle;
	JSlider brushSlider, photoSizeSlider, spacingSlider, rotationSlider, borderSlider, opacitySlider;
	JSpinner brushSpinner, photoSizeSpinner, spacingSpinner, rotationSpinner, borderSpinner;
	JButton backgroundBrowse;
	Component[] textRow, customRow;
	JProgressBar progressBar;
	JList fontFamilyList, fontStyleList;
	JDialog fontDialog, licenseDialog;
	JLabel licenseState;
	
	
	public static void main(String[] args)
	{
		// The look and feel is set before any component exists, so every control takes the
		// platform look.
		try
		{
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch (Exception e)
		{
			// The default look and feel stays.
		}
		// The launcher runs later on the event dispatch thread, where Swing components are meant
		// to be made and used.
		SwingUtilities.invokeLater(new GuiLauncher());
	}
	
	
	public ShapeCollageGUI()
	{
		// A saved language wins; otherwise the default locale's string is used, such as en_US,
		// which bundle splits into a language and a country.
		String language = preferences.get("Language", null);
		messages = bundle(language != null ? language : Locale.getDefault().toString());
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		addWindowListener(new WindowCloseAdapter(this));
		setIconImage(appIcon().getImage());
		// buildWindow must come before loadSettings, because it fills the settings map and records
		// the defaults that loadSettings falls back on.
		buildWindow();
		loadSettings(this);
		// pack and centring give the first-run size and place; saved bounds, if there are any,
		// then replace both.
		pack();
		setLocationRelativeTo(null);
		// A stored width above zero shows that saveOnClose has run before; on the first start all
		// four values read as 0 and are ignored.
		if (preferences.getInt("Width", 0) > 0)
			setBounds(preferences.getInt("X", 0), preferences.getInt("Y", 0), preferences.getInt("Width", 0), preferences.getInt("Height", 0));
		// The two helpers run on their own threads and the key check is queued on the event
		// thread, so none of them holds up the constructor.
		new Thread(new ParallelWorkerStarter(this)).start();
		new Thread(new GuiRefreshTask(this)).start();
		SwingUtilities.invokeLater(new KeyCheckTask(this));
	}
	
	
	public static ResourceBundle getMessages()
	{
		return messages;
	}
	
	
	static String text(String key)
	{
		// ResourceBundle.getString throws MissingResourceException when the key is in neither the
		// chosen bundle nor its parents.
		return messages.getString(key);
	}
	
	
	static ResourceBundle bundle(String language)
	{
		// A code such as zh_TW gives language zh and country TW; a code without an underscore gets
		// an empty country.
		String[] parts = language.split("_");
		// The no-fallback control stops the search from trying the default locale's files, so a
		// language without its own file falls back only to the base messages; only property files
		// are read.
		return ResourceBundle.getBundle("ca.example.shapecollage.messages", new Locale(parts[0], parts.length > 1 ? parts[1] : ""),
			ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
	}
	
	
	static ImageIcon appIcon()
	{
		// Builds a new icon from the class path on each call; it is used for the frame, the About
		// box and the licence dialog.
		return new ImageIcon(ShapeCollageGUI.class.getResource("/ca/example/shapecollage/ShapeCollageIcon48.png"));
	}
	
	
	// ----------------------------------------------------------------------------------------
	// Building the window
	
	private void buildWindow()
	{
		// Cleared because setLanguage calls this method again, and the new controls must replace
		// the old ones under the same keys.
		settings.clear();
		setTitle(text("Title"));
		// The index order matches the values 0 to 4 in shapeTypeCombo; only the first and last
		// names are translated.
		shapeNames = new String[] { text("Drawing"), "Star", "Triangle", "Diamond", text("More_shapes") };
		// Same length as the names; the array is left empty here.
		shapeIcons = new ImageIcon[shapeNames.length];
		setJMenuBar(buildMenus());
		contentPanel = new JPanel(new BorderLayout());
		// Drops on the whole content area go to a FileDropHandler, as do drops on the list, the
		// shape preview, the canvas and the background label.
		contentPanel.setTransferHandler(new FileDropHandler(this));
		contentPanel.add(buildPhotos(), BorderLayout.WEST);
		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab(text("Shape"), buildShapeTab());
		tabs.addTab(text("Layout"), buildLayoutTab());
		tabs.addTab(text("Appearance"), buildAppearanceTab());
		contentPanel.add(tabs, BorderLayout.CENTER);
		contentPanel.add(buildPreview(), BorderLayout.EAST);
		contentPanel.add(buildOutput(), BorderLayout.SOUTH);
		setContentPane(contentPanel);
		// Runs after every tab is built, so each control's first state becomes its default. After
		// a language change the defaults are taken again from the new controls, so the default
		// word of the text shape follows the language.
		for (Map.Entry<String, JComponent> e : settings.entrySet())
			defaults.put(e.getKey(), valueOf(e.getValue()));
	}
	
	
	private JMenuBar buildMenus()
	{
		JMenuBar bar = new JMenuBar();
		JMenu file = menu(bar, "File");
		item(file, "Add_photos", new GuiOpenActionListener(this));
		file.addSeparator();
		item(file, "Preview", new RelayoutAction(this));
		item(file, "Rearrange", new RedoAction(this));
		item(file, "Refresh_preview", new GuiRefreshPreviewListener(this));
		file.addSeparator();
		item(file, "Create_collage", new GuiRunActionListener(this));
		item(file, "Create_from_preview", new StartBuildAction(this));
		item(file, "Create_new_layout", new RotateAction(this));
		item(file, "Stop", new GuiStopActionListener(this));
		file.addSeparator();
		item(file, "Save_collage_as", new GuiExportActionListener(this));
		JMenu options = menu(bar, "Options");
		// The only menu control registered as a setting; it starts checked, so using all
		// processors is the default.
		allProcessorsItem = setting("All_processors", new JCheckBoxMenuItem(text("All_processors"), true));
		allProcessorsItem.addActionListener(new RefreshAction(this));
		options.add(allProcessorsItem);
		item(options, "Background_colour", new ColorAction(this));
		item(options, "Restore_defaults", new RestoreDefaultsAction(this));
		JMenu languages = new JMenu(text("Language"));
		options.add(languages);
		// Listeners in the same order as LANGUAGES, because the loop below pairs them by index; a
		// new language has to be added to both at the same position.
		java.awt.event.ActionListener[] listeners = { new GuiLanguageEnListener(this), new GuiLanguageEsListener(this),
			new GuiLanguageFrListener(this), new GuiLanguageHuListener(this), new GuiLanguageItListener(this),
			new JapaneseLanguageAction(this), new KoreanLanguageAction(this), new GuiLanguageNlListener(this),
			new GuiLanguageNoListener(this), new GuiLanguagePlListener(this), new GuiLanguagePtListener(this),
			new GuiLanguageRuListener(this), new ThaiLanguageAction(this), new TurkishLanguageAction(this),
			new ChineseLanguageAction(this), new SimplifiedChineseLanguageAction(this) };
		ButtonGroup group = new ButtonGroup();
		// The locale of the bundle that was actually loaded, so a language without its own file
		// shows as whichever bundle was found. The base bundle's empty locale counts as en, and
		// Locale("zh", "TW") prints as zh_TW, which matches its entry.
		String current = messages.getLocale().toString();
		for (int i = 0; i < LANGUAGES.length; i++)
		{
			JRadioButtonMenuItem item = new JRadioButtonMenuItem(text("Language_" + LANGUAGES[i]),
				LANGUAGES[i].equals(current.length() == 0 ? "en" : current));
			item.addActionListener(listeners[i]);
			group.add(item);
			languages.add(item);
		}
		JMenu help = menu(bar, "Help");
		item(help, "Help", new HelpAction(this));
		item(help, "Online_help", new ClearAction(this));
		item(help, "Gallery", new NoOpActionListener(this));
		item(help, "Print", new PrintPageAction(this));
		help.addSeparator();
		item(help, "Check_updates", new ToggleOptionAction(this));
		item(help, "License", new GuiLicenseInfoListener(this));
		item(help, "Upgrade", new StaticActionListener(this));
		item(help, "About", new AboutAction(this));
		return bar;
	}
	
	
	private JComponent buildPhotos()
	{
		// The list rows hold the indices 0 to n-1 into the parallel lists rather than the photos;
		// updatePhotoState keeps their number equal to the photo count.
		photoList = new JList(new javax.swing.DefaultListModel());
		photoList.setCellRenderer(new ShapeListCellRenderer(this));
		photoList.addMouseListener(new GuiMouseListener(this));
		photoList.addKeyListener(new GuiKeyTypedListener(this));
		photoList.setTransferHandler(new FileDropHandler(this));
		try
		{
			// DropTarget accepts a single listener, and addDropTargetListener throws
			// TooManyListenersException when one is already set; the failure is only printed and
			// the list keeps its transfer handler.
			photoList.getDropTarget().addDropTargetListener(new GuiDropTarget(this));
		}
		catch (TooManyListenersException e)
		{
			e.printStackTrace();
		}
		popup = new JPopupMenu();
		popup.addPopupMenuListener(new GuiPopupMenuListener(this));
		rotateLeftItem = item(popup, "Rotate_left", new RotateLeftAction(this));
		rotateRightItem = item(popup, "Rotate_right", new RotateRightAction(this));
		removeItem = item(popup, "Remove", new ResetAction(this));
		JScrollPane scroll = new JScrollPane(photoList);
		scroll.setPreferredSize(new Dimension(150, 400));
		photoCountLabel = new JLabel();
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(scroll, BorderLayout.CENTER);
		panel.add(column(row(button("Add", new GuiOpenActionListener(this)), button("Remove", new GuiResetActionListener(this))),
			row(photoCountLabel)), BorderLayout.SOUTH);
		return panel;
	}
	
	
	private JComponent buildShapeTab()
	{
		// The five shape radios share one group, so only one is on at a time; rectangle starts
		// selected.
		ButtonGroup group = new ButtonGroup();
		GuiActionListener3 shapeListener = new GuiActionListener3(this);
		rectangleRadio = radio(group, "Rectangle", shapeListener);
		heartRadio = radio(group, "Heart", shapeListener);
		circleRadio = radio(group, "Circle", shapeListener);
		textRadio = radio(group, "Text", shapeListener);
		customRadio = radio(group, "Custom", shapeListener);
		rectangleRadio.setSelected(true);
		shapePreviewLabel = new JLabel();
		shapePreviewLabel.setPreferredSize(new Dimension(68, 68));
		shapePreviewLabel.setHorizontalAlignment(JLabel.CENTER);
		shapePreviewLabel.setTransferHandler(new FileDropHandler(this));
		// Starts with the translated word for text, which then becomes the recorded default.
		textField = setting("Text_value", new JTextField(text("Text"), 14));
		JButton fontButton = button("Font", new FontDialogActionListener(this));
		verticalCheck = check("Vertical", shapeListener);
		// Enabled only while the text shape is chosen, by updateShapeControls.
		textRow = new Component[] { textField, fontButton, verticalCheck };
		
		// The items are the integers 0 to 4, one for each entry of shapeNames.
		shapeTypeCombo = new JComboBox(new Integer[] { 0, 1, 2, 3, 4 });
		shapeTypeCombo.setRenderer(new ShapeListCellRenderer2(this));
		shapeTypeCombo.addActionListener(new OpenAction(this));
		canvas.setTransferHandler(new FileDropHandler(this));
		JScrollPane canvasScroll = new JScrollPane(canvas);
		canvasScroll.setPreferredSize(new Dimension(304, 304));
		penToggle = new JToggleButton(text("Pen"));
		penToggle.addActionListener(new GuiActionListener2(this));
		// Brush widths from 1 to 100, starting at 20; the spinner copies this range.
		brushSlider = new JSlider(1, 100, 20);
		brushSlider.addChangeListener(new GuiSizeSliderListener(this));
		brushSpinner = spinner(brushSlider, new GuiSizeSpinnerListener(this));
		JButton clear = button("Clear", new ShuffleAction(this));
		JButton open = button("Open", new ZoomAction(this));
		JButton save = button("Save", new LoadAction(this));
		JButton use = button("Use_drawing", new ExportAction(this));
		// The canvas is in this row, so it is enabled and disabled together with the drawing
		// tools.
		customRow = new Component[] { shapeTypeCombo, canvas, penToggle, brushSlider, brushSpinner, clear, open, save, use };
		return column(row(rectangleRadio, heartRadio, circleRadio, textRadio, customRadio, shapePreviewLabel), row(textRow),
			row(shapeTypeCombo, penToggle, brushSlider, brushSpinner), row(canvasScroll), row(clear, open, save, use));
	}
	
	
	private JComponent buildLayoutTab()
	{
		// Size is given either as the whole collage or as the size of each photo; the two radios
		// share one group.
		ButtonGroup sizeGroup = new ButtonGroup();
		collageSizeRadio = radio(sizeGroup, "Collage_size", null);
		photoSizeRadio = radio(sizeGroup, "Photo_size", null);
		collageSizeRadio.setSelected(true);
		// Default 1600 by 1200, for which the estimate reads 1.9 megapixels.
		widthField = setting("Collage_width", new JTextField("1600", 5));
		heightField = setting("Collage_height", new JTextField("1200", 5));
		widthField.getDocument().addDocumentListener(new EstimateDocumentListener(this));
		heightField.getDocument().addDocumentListener(new SecondaryEstimateDocumentListener(this));
		GuiMousePressedAdapter collagePress = new GuiMousePressedAdapter(this);
		collageSizeRadio.addMouseListener(collagePress);
		widthField.addMouseListener(collagePress);
		heightField.addMouseListener(collagePress);
		widthField.addFocusListener(new FocusGainedAdapter());
		heightField.addFocusListener(new NoOpFocusAdapterA());
		// Photo size from 20 to 1000, default 200; newLayout passes -1 instead while the collage
		// size option is on.
		photoSizeSlider = slider("Photo_size_value", 20, 1000, 200, new SpinnerSyncListener(this));
		photoSizeSpinner = spinner(photoSizeSlider, new GuiSliderSyncListener(this));
		PressAdapter photoPress = new PressAdapter(this);
		photoSizeRadio.addMouseListener(photoPress);
		photoSizeSlider.addMouseListener(photoPress);
		photoSizeSpinner.addMouseListener(photoPress);
		estimateLabel = new JLabel();
		
		ButtonGroup countGroup = new ButtonGroup();
		GuiRefreshPhotoStateListener countListener = new GuiRefreshPhotoStateListener(this);
		eachOnceRadio = radio(countGroup, "Each_once", countListener);
		useCountRadio = radio(countGroup, "Use_count", countListener);
		fillRadio = radio(countGroup, "Fill_shape", countListener);
		eachOnceRadio.setSelected(true);
		// Starts from lastGoodCount, 100, so the field's default is a valid count.
		countField = setting("Count", new JTextField(lastGoodCount, 5));
		countField.addActionListener(new GuiUpdatePhotoStateListener(this));
		countField.addKeyListener(new SpacingKeyAdapter(this));
		countField.addFocusListener(new NoOpFocusAdapterB());
		
		// Spacing from 10 to 300 percent, default 100; newLayout divides by 100, so 100 becomes
		// 1.0.
		spacingSlider = slider("Spacing", 10, 300, 100, new GuiSliderChangeListener(this));
		spacingSpinner = spinner(spacingSlider, new ScaleSliderSyncListener(this));
		// Rotation from 0 to 180, default 20, passed to the layout as it stands.
		rotationSlider = slider("Rotation", 0, 180, 20, new SkewSpinnerSyncListener(this));
		rotationSpinner = spinner(rotationSlider, new SkewSliderSyncListener(this));
		GuiActionListener optionListener = new GuiActionListener(this);
		randomOffsetCheck = check("Random_offset", optionListener);
		sameSizeCheck = check("Same_size", optionListener);
		animateCheck = check("Animate", optionListener);
		randomOffsetCheck.setSelected(true);
		animateCheck.setSelected(true);
		// A change to a setting that the layout is made from drops the previewed layout.
		for (AbstractButton b : new AbstractButton[] { collageSizeRadio, eachOnceRadio, useCountRadio, fillRadio, randomOffsetCheck, sameSizeCheck })
			b.addItemListener(e -> reset(this));
		for (JSlider s : new JSlider[] { photoSizeSlider, spacingSlider, rotationSlider })
			s.addChangeListener(e -> reset(this));
		// Undoable edit events come from any change to the document, whether typed or set by code,
		// so a count put back by updatePhotoState also drops the layout.
		for (JTextField f : new JTextField[] { widthField, heightField, countField })
			f.getDocument().addUndoableEditListener(e -> reset(this));
		return column(titled("Size", row(collageSizeRadio, widthField, new JLabel("x"), heightField),
				row(photoSizeRadio, photoSizeSlider, photoSizeSpinner), row(estimateLabel)),
			titled("Photo_count", row(eachOnceRadio), row(useCountRadio, countField), row(fillRadio)),
			titled("Spacing", row(spacingSlider, spacingSpinner, new JLabel("%"))),
			titled("Rotation", row(rotationSlider, rotationSpinner)),
			row(randomOffsetCheck, sameSizeCheck, animateCheck));
	}
	
	
	private JComponent buildAppearanceTab()
	{
		ButtonGroup group = new ButtonGroup();
		GuiBackgroundListener backgroundListener = new GuiBackgroundListener(this);
		// The background is a colour, transparency or an image; the colour option starts selected.
		colourRadio = radio(group, "Colour", backgroundListener);
		transparentRadio = radio(group, "Transparent", backgroundListener);
		imageRadio = radio(group, "Image", backgroundListener);
		colourRadio.setSelected(true);
		// A swatch's colour is its background, saved as an ARGB integer like every JLabel setting.
		backgroundSwatch = swatch("Background_swatch", new SecondClickAdapter(this));
		backgroundLabel = new JLabel();
		backgroundLabel.setPreferredSize(new Dimension(68, 68));
		backgroundLabel.setBorder(new ShadedRoundBorder());
		backgroundLabel.setTransferHandler(new FileDropHandler(this));
		backgroundBrowse = button("Browse", new BackgroundAction(this));
		// Border from 0 to 20, default 3, passed to the layout as a fraction: 3 becomes 0.03.
		borderSlider = slider("Border_width", 0, 20, 3, new GuiChangeListener(this));
		borderSpinner = spinner(borderSlider, new GuiChangeListener2(this));
		// The border width drops the layout, unlike the other appearance settings, because
		// newLayout reads it.
		borderSlider.addChangeListener(e -> reset(this));
		borderSwatch = swatch("Border_swatch", new GuiClickAdapter(this));
		shadowCheck = check("Shadow", new GuiActionListener(this));
		shadowCheck.setSelected(true);
		// An empty caption reaches the layout as null.
		captionField = setting("Caption", new JTextField(20));
		captionField.addActionListener(new UndoAction(this));
		captionField.addFocusListener(new NoOpFocusAdapterC());
		// Opacity from 0 to 100, default 50, matching the 50% label made next; startJob passes it
		// as a fraction.
		opacitySlider = slider("Caption_opacity", 0, 100, 50, new SelectionChangeListener(this));
		opacityLabel = new JLabel("50%");
		return column(titled("Background", row(colourRadio, backgroundSwatch), row(transparentRadio),
				row(imageRadio, backgroundLabel, backgroundBrowse)),
			titled("Border", row(borderSlider, borderSpinner, new JLabel("%"), borderSwatch), row(shadowCheck)),
			titled("Caption", row(captionField), row(new JLabel(text("Opacity")), opacitySlider, opacityLabel)));
	}
	
	
	private JComponent buildPreview()
	{
		previewLabel = new JLabel();
		previewLabel.setHorizontalAlignment(JLabel.CENTER);
		previewLabel.setPreferredSize(new Dimension(400, 300));
		progressBar = new JProgressBar();
		progressBar.setStringPainted(true);
		// An empty string hides the percentage while idle; startJob sets null so the bar shows its
		// percentage, and the job's end puts the status text in its place.
		progressBar.setString("");
		previewButton = button("Preview_button", new SecondaryButtonAction(this));
		createButton = button("Create", new PrimaryButtonAction(this));
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(previewLabel, BorderLayout.CENTER);
		panel.add(column(progressBar, row(previewButton, createButton)), BorderLayout.SOUTH);
		return panel;
	}
	
	
	private JComponent buildOutput()
	{
		outputField = setting("Output", new JTextField(40));
		outputField.addActionListener(new SortAction(this));
		psdCheck = check("Layered_PSD", new GuiUpdateOutputListener(this));
		// Drawn as an underlined blue link; disabled until a collage is finished.
		openLink = new JLabel("<html><u>" + text("Open_collage") + "</u></html>");
		openLink.setForeground(Color.BLUE);
		openLink.setEnabled(false);
		openLink.addMouseListener(new ClickHoverAdapter(this));
		return row(new JLabel(text("Output_file")), outputField, button("Browse", new GuiSaveActionListener(this)), psdCheck, openLink);
	}
	
	
	private <T extends JComponent> T setting(String key, T control)
	{
		// Registers the control under its key and returns it, so a control can be made and
		// registered in one expression; radios and checks also use the key as their translation
		// key.
		settings.put(key, control);
		return control;
	}
	
	
	private static JMenu menu(JMenuBar bar, String key)
	{
		return bar.add(new JMenu(text(key)));
	}
	
	
	private static JMenuItem item(JComponent menu, String key, java.awt.event.ActionListener listener)
	{
		JMenuItem item = new JMenuItem(text(key));
		item.addActionListener(listener);
		menu.add(item);
		return item;
	}
	
	
	private static JButton button(String key, java.awt.event.ActionListener listener)
	{
		JButton button = new JButton(text(key));
		button.addActionListener(listener);
		return button;
	}
	
	
	private JRadioButton radio(ButtonGroup group, String key, java.awt.event.ActionListener listener)
	{
		JRadioButton radio = setting(key, new JRadioButton(text(key)));
		group.add(radio);
		// A null listener is allowed for radios whose state is only read when it is needed.
		if (listener != null)
			radio.addActionListener(listener);
		return radio;
	}
	
	
	private JCheckBox check(String key, java.awt.event.ActionListener listener)
	{
		JCheckBox check = setting(key, new JCheckBox(text(key)));
		check.addActionListener(listener);
		return check;
	}
	
	
	private JSlider slider(String key, int min, int max, int value, ChangeListener listener)
	{
		JSlider slider = setting(key, new JSlider(min, max, value));
		// The width is fixed at 150, keeping the height that the look gives.
		slider.setPreferredSize(new Dimension(150, slider.getPreferredSize().height));
		slider.addChangeListener(listener);
		return slider;
	}
	
	
	private static JSpinner spinner(JSlider slider, ChangeListener listener)
	{
		// Takes the slider's current value and range with step 1, so values copied either way by
		// follow stay inside the model.
		JSpinner spinner = new JSpinner(new SpinnerNumberModel(slider.getValue(), slider.getMinimum(), slider.getMaximum(), 1));
		spinner.addChangeListener(listener);
		return spinner;
	}
	
	
	private JLabel swatch(String key, java.awt.event.MouseAdapter listener)
	{
		JLabel swatch = setting(key, new JLabel());
		// Opaque so that the background colour actually paints; the white set here becomes the
		// default.
		swatch.setOpaque(true);
		swatch.setBackground(Color.WHITE);
		swatch.setBorder(new ShadedRoundBorder());
		swatch.setPreferredSize(new Dimension(40, 20));
		swatch.addMouseListener(listener);
		return swatch;
	}
	
	
	private static JPanel row(Component... components)
	{
		JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT));
		for (Component c : components)
			row.add(c);
		return row;
	}
	
	
	private static JPanel column(JComponent... rows)
	{
		JPanel column = new JPanel();
		column.setLayout(new BoxLayout(column, BoxLayout.Y_AXIS));
		for (JComponent c : rows)
		{
			// BoxLayout lines children up by their X alignment, so each row is set to the left to
			// keep the rows flush left.
			c.setAlignmentX(Component.LEFT_ALIGNMENT);
			column.add(c);
		}
		return column;
	}
	
	
	private static JPanel titled(String key, JComponent... rows)
	{
		JPanel panel = column(rows);
		// Wraps the rows in a border whose title is the translated key.
		panel.setBorder(BorderFactory.createTitledBorder(text(key)));
		return panel;
	}
	
	
	public static JPanel getContentPanel(ShapeCollageGUI gui)
	{
		// Static accessors for code that holds the window but not its fields.
		return gui.contentPanel;
	}
	
	
	public static JList getPhotoList(ShapeCollageGUI gui)
	{
		return gui.photoList;
	}
	
	
	public static JLabel getShapePreviewLabel(ShapeCollageGUI gui)
	{
		return gui.shapePreviewLabel;
	}
	
	
	public static JLabel getBackgroundLabel(ShapeCollageGUI gui)
	{
		return gui.backgroundLabel;
	}
	
	
	public static DrawingCanvas getShapeCanvas(ShapeCollageGUI gui)
	{
		return gui.canvas;
	}
	
	
	public static JComboBox getShapeTypeCombo(ShapeCollageGUI gui)
	{
		return gui.shapeTypeCombo;
	}
	
	
	public static JRadioButton getCustomRadio(ShapeCollageGUI gui)
	{
		return gui.customRadio;
	}
	
	
	// ----------------------------------------------------------------------------------------
	// Settings
	
	private static String valueOf(JComponent c)
	{
		// Turns a registered control into the text stored in preferences: the selection for
		// buttons and menu items, the value for sliders, the ARGB background for swatches, else a
		// field's text. Every registered control has to be one of these four kinds, because
		// anything else reaches the JTextField cast.
		if (c instanceof AbstractButton)
			return String.valueOf(((AbstractButton) c).isSelected());
		if (c instanceof JSlider)
			return String.valueOf(((JSlider) c).getValue());
		if (c instanceof JLabel)
			return String.valueOf(c.getBackground().getRGB());
		return ((JTextField) c).getText();
	}
	
	
	private static void setValue(JComponent c, String value)
	{
		// The inverse of valueOf; the number parsing can throw NumberFormatException, which
		// loadSettings catches. The true flag keeps the saved alpha, so white stored as -1 comes
		// back as opaque white.
		if (c instanceof AbstractButton)
			((AbstractButton) c).setSelected(Boolean.parseBoolean(value));
		else if (c instanceof JSlider)
			((JSlider) c).setValue(Integer.parseInt(value));
		else if (c instanceof JLabel)
			c.setBackground(new Color(Integer.parseInt(value), true));
		else
			((JTextField) c).setText(value);
	}
	
	
	static void saveSettings(ShapeCollageGUI gui)
	{
		// Every registered control is written under its own key, which is also its translation
		// key.
		for (Map.Entry<String, JComponent> e : gui.settings.entrySet())
			gui.preferences.put(e.getKey(), valueOf(e.getValue()));
		gui.preferences.put("Font_family", gui.textFont.getFamily());
		gui.preferences.putInt("Font_style", gui.textFont.getStyle());
		// An empty string means no background image, and loadSettings reads it back as null.
		gui.preferences.put("Background_image", gui.backgroundFile == null ? "" : gui.backgroundFile.getPath());
	}
	
	
	static void loadSettings(ShapeCollageGUI gui)
	{
		for (Map.Entry<String, JComponent> e : gui.settings.entrySet())
		{
			// A missing key falls back to the default taken in buildWindow.
			String value = gui.preferences.get(e.getKey(), gui.defaults.get(e.getKey()));
			try
			{
				// Setting a value fires the control's listeners, so reset can run here;
				// setLanguage puts its layout back afterwards for that reason.
				setValue(e.getValue(), value);
			}
			catch (NumberFormatException ex)
			{
				// A stored value that no longer parses, such as a slider value edited by hand, is
				// replaced by the default.
				setValue(e.getValue(), gui.defaults.get(e.getKey()));
			}
		}
		gui.textFont = new Font(gui.preferences.get("Font_family", "SansSerif"), gui.preferences.getInt("Font_style", Font.BOLD), 12);
		String background = gui.preferences.get("Background_image", "");
		gui.backgroundFile = background.length() > 0 ? new File(background) : null;
		// A stored path that no longer loads is cleared by showBackgroundThumbnail.
		if (gui.backgroundFile != null)
			showBackgroundThumbnail(gui);
		// These calls bring dependent state in line with the restored values: the count field's
		// enabled state, the photo count and buttons, the background controls, the shape preview
		// and the size estimate.
		refreshPhotoState(gui);
		updatePhotoState(gui);
		enableBackground(gui);
		updateShapeControls(gui);
		invokeUpdateEstimate(gui);
		// The worker limit follows the restored processor option without going through its
		// listener.
		gui.workerLimit = gui.allProcessorsItem.isSelected() ? gui.cpuCount : 1;
	}
	
	
	public static void saveOnClose(ShapeCollageGUI gui)
	{
		saveSettings(gui);
		Rectangle bounds = gui.getBounds();
		gui.preferences.putInt("X", bounds.x);
		gui.preferences.putInt("Y", bounds.y);
		gui.preferences.putInt("Width", bounds.width);
		gui.preferences.putInt("Height", bounds.height);
		try
		{
			// flush writes the values to the backing store before exit; a failure is only printed.
			gui.preferences.flush();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	public static void confirmRestoreDefaults(ShapeCollageGUI gui)
	{
		if (JOptionPane.showConfirmDialog(gui, text("Restore_defaults_question"), text("Restore_defaults"),
			JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			return;
		// Removing the keys makes loadSettings fall back to the defaults. The language, window
		// bounds, licence key and collage total are stored under other keys, so they stay.
		for (String key : gui.settings.keySet())
			gui.preferences.remove(key);
		for (String key : new String[] { "Font_family", "Font_style", "Background_image" })
			gui.preferences.remove(key);
		loadSettings(gui);
		// Restored values may change the layout settings, so the previewed layout is dropped.
		reset(gui);
	}
	
	
	// ----------------------------------------------------------------------------------------
	// Photos
	
	private static JFileChooser chooser(ShapeCollageGUI gui, String[] extensions, String key)
	{
		JFileChooser chooser = new JFileChooser(gui.lastDirectory);
		chooser.setFileFilter(filter(extensions, key));
		return chooser;
	}
	
	
	private static ExtensionFileFilter filter(String[] extensions, String key)
	{
		// The same translated text serves as both description arguments.
		return new ExtensionFileFilter(extensions, text(key), text(key));
	}
	
	
	public static void onOpenAction(ShapeCollageGUI gui)
	{
		JFileChooser chooser = chooser(gui, IMAGE_EXTENSIONS, "Image_files");
		chooser.setMultiSelectionEnabled(true);
		// Folders may be chosen as well; addPhotos walks them.
		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		chooser.setAccessory(new ThumbnailLabel(chooser));
		if (chooser.showOpenDialog(gui) == JFileChooser.APPROVE_OPTION)
		{
			gui.lastDirectory = chooser.getCurrentDirectory();
			addPhotos(gui, Arrays.asList(chooser.getSelectedFiles()));
		}
	}
	
	
	// listFiles returns null for anything that is not a readable directory, so only those are
	// tested as images. Folders are walked depth first with their children sorted by path:
	// choosing folder A that holds b.jpg, a.png and sub/c.gif adds A/a.png, A/b.jpg and then
	// A/sub/c.gif.
	private static void collectImages(File file, List found)
	{
		File[] children = file.listFiles();
		if (children != null)
		{
			Arrays.sort(children);
			for (File child : children)
				collectImages(child, found);
		}
		else if (isImage(file))
		{
			found.add(file);
		}
	}
	
	
	static boolean isImage(File file)
	{
		// Needs an existing regular file with one of the image extensions.
		return file.isFile() && IMAGE_FILTER.accept(file);
	}
	
	
	public static void addPhotos(ShapeCollageGUI gui, List files)
	{
		// Folders are expanded before the lock is taken, so a slow walk of the file system doesn't
		// hold it.
		List found = new ArrayList();
		for (Object file : files)
			collectImages((File) file, found);
		// All three lists grow together under the lock, each new photo getting the placeholder and
		// no turn; notifyAll wakes whatever waits on photos.
		synchronized (gui.photos)
		{
			for (Object file : found)
			{
				gui.photos.add(file);
				gui.thumbnails.add(gui.placeholderIcon);
				gui.rotations.add(null);
			}
			gui.photos.notifyAll();
		}
		// Only an addition drops the layout; when nothing was found the preview is kept.
		if (!found.isEmpty())
			reset(gui);
		updatePhotoState(gui);
	}
	
	
	public static void onResetAction(ShapeCollageGUI gui)
	{
		int[] selected = gui.photoList.getSelectedIndices();
		// With nothing selected the action means remove all, after a yes answer; an empty list
		// returns before asking.
		if (selected.length == 0)
		{
			if (gui.photos.isEmpty() || JOptionPane.showConfirmDialog(gui, text("Remove_all_question"), text("Remove"),
				JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
				return;
			selected = new int[gui.photos.size()];
			for (int i = 0; i < selected.length; i++)
				selected[i] = i;
		}
		synchronized (gui.photos)
		{
			// getSelectedIndices is ascending, so removing from the end keeps the earlier indices
			// valid. Removing 2 and 5 takes 5 first and then 2; in the other order the second
			// removal would hit the old entry 6.
			for (int i = selected.length - 1; i >= 0; i--)
			{
				gui.photos.remove(selected[i]);
				gui.thumbnails.remove(selected[i]);
				gui.rotations.remove(selected[i]);
				// With thumbnailsClaimed at 4, removing entries 1 and 6 lowers it once, to 3.
				if (selected[i] < gui.thumbnailsClaimed)
					gui.thumbnailsClaimed--;
			}
			gui.photos.notifyAll();
		}
		gui.photoList.clearSelection();
		updatePhotoState(gui);
		reset(gui);
	}
	
	
	public static void onKeyTyped(ShapeCollageGUI gui, KeyEvent e)
	{
		// Key-typed events carry characters; Delete and Backspace arrive as the characters 127 and
		// 8, the same numbers as these VK constants.
		if ((e.getKeyChar() == KeyEvent.VK_DELETE || e.getKeyChar() == KeyEvent.VK_BACK_SPACE) && !gui.photoList.isSelectionEmpty())
			onResetAction(gui);
	}
	
	
	public static void onListDoubleClick(ShapeCollageGUI gui, MouseEvent e)
	{
		// Every click refreshes the preview of the selected photo; only a double click on a row
		// also opens that photo.
		invokeUpdateShapePreview(gui);
		// locationToIndex gives the nearest row, or -1 when the list is empty.
		int index = gui.photoList.locationToIndex(e.getPoint());
		if (e.getClickCount() == 2 && index >= 0)
		{
			Object photo = gui.photos.get(index);
			// An entry that is not a file is opened by its string form.
			openBrowser(photo instanceof File ? ((File) photo).getPath() : photo.toString());
		}
	}
	
	
	public static void onListRightClick(ShapeCollageGUI gui, MouseEvent e)
	{
		if (!SwingUtilities.isRightMouseButton(e))
			return;
		int index = gui.photoList.locationToIndex(e.getPoint());
		// A right click on an unselected row selects only that row; on a row that is already
		// selected the whole selection stays, so the menu acts on all of it.
		if (index >= 0 && !gui.photoList.isSelectedIndex(index))
			gui.photoList.setSelectedIndex(index);
		gui.popup.show(gui.photoList, e.getX(), e.getY());
	}
	
	
	public static void updateSelectionButtons(ShapeCollageGUI gui)
	{
		boolean selection = !gui.photoList.isSelectionEmpty();
		gui.rotateLeftItem.setEnabled(selection);
		gui.rotateRightItem.setEnabled(selection);
		gui.removeItem.setEnabled(selection);
	}
	
	
	public static void rotatePhotosLeft(ShapeCollageGUI gui)
	{
		// Left adds 90 to the stored angle and right subtracts 90.
		rotatePhotos(gui, 90);
	}
	
	
	public static void rotatePhotosRight(ShapeCollageGUI gui)
	{
		rotatePhotos(gui, -90);
	}
	
	
	private static void rotatePhotos(ShapeCollageGUI gui, int degrees)
	{
		synchronized (gui.photos)
		{
			for (int i : gui.photoList.getSelectedIndices())
			{
				Integer angle = (Integer) gui.rotations.get(i);
				// Adding 360 before the remainder keeps the result between 0 and 359, because
				// Java's % keeps the sign of a negative sum. A photo never turned and turned right
				// gets (0 - 90 + 360) % 360 = 270; turned left again, (270 + 90 + 360) % 360 = 0.
				gui.rotations.set(i, ((angle == null ? 0 : angle) + degrees + 360) % 360);
				ImageIcon thumbnail = (ImageIcon) gui.thumbnails.get(i);
				// Placeholders are left as they are; a real thumbnail is turned by the same step
				// in radians, 90 degrees giving pi/2.
				if (thumbnail != gui.placeholderIcon)
					gui.thumbnails.set(i, new ImageIcon(ImageUtil.rotateImage((BufferedImage) thumbnail.getImage(), degrees * Math.PI / 180)));
			}
		}
		gui.photoList.repaint();
		// A turned photo changes the layout, so the layout is dropped.
		reset(gui);
	}
	
	
	public static void updatePhotoState(ShapeCollageGUI gui)
	{
		int count = gui.photos.size();
		javax.swing.DefaultListModel model = (javax.swing.DefaultListModel) gui.photoList.getModel();
		// The model is resized to the photo count, each new row taking its own index as its value.
		while (model.size() > count)
			model.remove(model.size() - 1);
		while (model.size() < count)
			model.addElement(model.size());
		// The %0 in the translated label becomes the count.
		gui.photoCountLabel.setText(text("Photo_count_label").replace("%0", String.valueOf(count)));
		gui.previewButton.setEnabled(count > 0);
		// Create stays enabled during a job because it then works as Stop.
		gui.createButton.setEnabled(count > 0 || gui.running);
		String n = gui.countField.getText().trim();
		// Accepts any leading zeros followed by 1 to 9 significant digits, so the count lies
		// between 1 and 999,999,999 and always parses as an int. 007 passes; 0, -5 and 12a are
		// replaced by the last good text, with a beep.
		if (n.matches("0*[1-9][0-9]{0,8}"))
		{
			gui.lastGoodCount = n;
		}
		else
		{
			gui.countField.setText(gui.lastGoodCount);
			Toolkit.getDefaultToolkit().beep();
		}
	}
	
	
	public static void refreshPhotoState(ShapeCollageGUI gui)
	{
		// The count field is editable only while the count option is selected.
		gui.countField.setEnabled(gui.useCountRadio.isSelected());
	}
	
	
	public static void selectPhotoCountOption(ShapeCollageGUI gui)
	{
		// Selecting by code fires no action event, so the count field's state is refreshed here.
		gui.useCountRadio.setSelected(true);
		refreshPhotoState(gui);
	}
	
	
	public static void updateWorkerLimit(ShapeCollageGUI gui)
	{
		// The limit changes under the photos lock and the monitor is notified, so whatever waits
		// on photos wakes to the new value; the settings are saved at once.
		synchronized (gui.photos)
		{
			gui.workerLimit = gui.allProcessorsItem.isSelected() ? gui.cpuCount : 1;
			saveSettings(gui);
			gui.photos.notifyAll();
		}
	}
	
	
	public static void invokeUpdateShapePreview(final ShapeCollageGUI gui)
	{
		SwingUtilities.invokeLater(() -> {
			// Runs later on the event thread and does nothing while a layout, a collage or a job
			// owns the preview.
			if (gui.wordCloud != null || gui.collage != null || gui.running)
				return;
			// With nothing selected, -1 becomes 0, the first photo; when there are no photos the
			// preview is cleared.
			int index = Math.max(gui.photoList.getSelectedIndex(), 0);
			if (index >= gui.thumbnails.size())
			{
				gui.previewLabel.setIcon(null);
				return;
			}
			BufferedImage thumbnail = (BufferedImage) ((ImageIcon) gui.thumbnails.get(index)).getImage();
			int frame = 6;
			// Sized to the label but at least 1 by 1, because BufferedImage rejects a zero size,
			// which the label has before it is laid out.
			BufferedImage image = new BufferedImage(Math.max(gui.previewLabel.getWidth(), 1), Math.max(gui.previewLabel.getHeight(), 1), BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = image.createGraphics();
			g.setColor(canvasColour(gui));
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
			// The thumbnail is centred and given a 6 pixel frame in the border colour. A 100 by 75
			// thumbnail in a 400 by 300 label is drawn at 150, 112 inside a frame at 144, 106 that
			// is 112 by 87.
			int x = (image.getWidth() - thumbnail.getWidth()) / 2, y = (image.getHeight() - thumbnail.getHeight()) / 2;
			g.setColor(gui.borderSwatch.getBackground());
			g.fillRect(x - frame, y - frame, thumbnail.getWidth() + 2 * frame, thumbnail.getHeight() + 2 * frame);
			g.drawImage(thumbnail, x, y, null);
			g.dispose();
			gui.previewLabel.setIcon(new ImageIcon(image));
		});
	}
	
	
	// ----------------------------------------------------------------------------------------
	// Shape
	
	public static void onShapeOptionChanged(ShapeCollageGUI gui)
	{
		// Any change to the shape drops the layout before the shape preview is drawn again.
		reset(gui);
		updateShapeControls(gui);
	}
	
	
	private static void enable(Component[] components, boolean enabled)
	{
		for (Component c : components)
			c.setEnabled(enabled);
	}
	
	
	public static void updateShapeControls(ShapeCollageGUI gui)
	{
		// Only the row of the chosen shape stays enabled.
		enable(gui.textRow, gui.textRadio.isSelected());
		enable(gui.customRow, gui.customRadio.isSelected());
		BufferedImage mask;
		// The rectangle gets a blank 64 by 48 greyscale image without calling createShape.
		if (gui.rectangleRadio.isSelected())
		{
			mask = new BufferedImage(64, 48, BufferedImage.TYPE_BYTE_GRAY);
		}
		else
		{
			// Every other option goes through createShape, and its mask is read as an ImageShape
			// image.
			mask = ((ImageShape) createShape(gui)).getImage();
		}
		// fitImage scales the mask into a 64 by 64 box for the preview label.
		gui.shapePreviewLabel.setIcon(new ImageIcon(ImageUtil.fitImage(mask, new int[] { 64, 64 })));
	}
	
	
	/**
	 * @return The shape that the chosen option lays the photos out in.
	 */
	static ShapeFitter createShape(ShapeCollageGUI gui)
	{
		// The radios are checked in a fixed order; the rectangle, or a state in which none of the
		// others is selected, gets a RatioLayout.
		if (gui.heartRadio.isSelected())
			return new CollageShapeImage();
		if (gui.circleRadio.isSelected())
			return new CircleMaskImage();
		if (gui.textRadio.isSelected())
			return new TextImage(gui.textField.getText(), 0.5, gui.verticalCheck.isSelected(), gui.textFont);
		if (gui.customRadio.isSelected())
			return new ImageShape(gui.canvas.copyDrawing());
		return new RatioLayout();
	}
	
	
	public static void showFontDialog(ShapeCollageGUI gui)
	{
		// Modal, so setVisible at the end blocks until OK or Cancel disposes the dialog; each call
		// builds new controls and replaces the fields.
		gui.fontDialog = new JDialog(gui, text("Font"), true);
		gui.fontField = new JTextField(gui.textFont.getFamily(), 20);
		gui.fontField.addKeyListener(new CustomFontKeyAdapter(gui));
		gui.fontFamilyList = new JList(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
		gui.fontFamilyList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		gui.fontStyleList = new JList(new FontStyleModel());
		gui.fontStyleList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		gui.fontSample = new JLabel(text("Sample"));
		gui.fontSample.setPreferredSize(new Dimension(300, 60));
		gui.fontFamilyList.addListSelectionListener(new FontFamilySelectionListener(gui));
		gui.fontStyleList.addListSelectionListener(new FontStyleSelectionListener(gui));
		// Selections are set after the listeners are added, so the field and the sample show the
		// current font at once.
		gui.fontFamilyList.setSelectedValue(gui.textFont.getFamily(), true);
		gui.fontStyleList.setSelectedIndex(styleIndex(gui.textFont.getStyle()));
		JScrollPane families = new JScrollPane(gui.fontFamilyList);
		families.setPreferredSize(new Dimension(220, 200));
		gui.fontDialog.setContentPane(column(row(gui.fontField), row(families, gui.fontStyleList), row(gui.fontSample),
			row(button("OK", new ApplyFontStyleAction(gui)), button("Cancel", new ApplyOptionAction(gui)))));
		gui.fontDialog.pack();
		gui.fontDialog.setLocationRelativeTo(gui);
		gui.fontDialog.setVisible(true);
	}
	
	
	/** The style list holds regular, italic, bold, bold italic; Font numbers them 0, 2, 1, 3. */
	private static int styleIndex(int style)
	{
		// The table swaps 1 and 2 and so is its own inverse, mapping a Font style to a list row
		// and a row back to a style: Font.BOLD, 1, gives row 2, and row 1 gives Font.ITALIC, 2.
		return new int[] { Font.PLAIN, Font.ITALIC, Font.BOLD, Font.BOLD | Font.ITALIC }[style];
	}
	
	
	private static Font chosenFont(ShapeCollageGUI gui, int size)
	{
		Object family = gui.fontFamilyList.getSelectedValue();
		// With no family selected the current one is kept; with no style row selected, row 0 gives
		// plain.
		return new Font(family == null ? gui.textFont.getFamily() : (String) family, styleIndex(Math.max(gui.fontStyleList.getSelectedIndex(), 0)), size);
	}
	
	
	public static void selectCustomFont(final ShapeCollageGUI gui)
	{
		// Queued so it reads the field after the current key event is done. The first family whose
		// lower-case name starts with the typed text is selected and scrolled into view; when none
		// matches the selection stays, and empty text matches the first family.
		SwingUtilities.invokeLater(() -> {
			String typed = gui.fontField.getText().toLowerCase();
			for (int i = 0; i < gui.fontFamilyList.getModel().getSize(); i++)
			{
				if (((String) gui.fontFamilyList.getModel().getElementAt(i)).toLowerCase().startsWith(typed))
				{
					gui.fontFamilyList.setSelectedIndex(i);
					gui.fontFamilyList.ensureIndexIsVisible(i);
					return;
				}
			}
		});
	}
	
	
	public static void onFontFamilyChanged(ShapeCollageGUI gui)
	{
		String family = (String) gui.fontFamilyList.getSelectedValue();
		// The field is overwritten only when its text isn't already a prefix of the choice, so
		// typing ari while Arial is selected keeps what was typed.
		if (family != null && !family.toLowerCase().startsWith(gui.fontField.getText().toLowerCase()))
			gui.fontField.setText(family);
		onFontStyleChanged(gui);
	}
	
	
	public static void onFontStyleChanged(ShapeCollageGUI gui)
	{
		// The sample is drawn at 24, twice the size used for the shape.
		gui.fontSample.setFont(chosenFont(gui, 24));
	}
	
	
	public static void applyFontStyle(ShapeCollageGUI gui)
	{
		gui.textFont = chosenFont(gui, 12);
		gui.fontDialog.dispose();
		// Draws the shape again through onShapeOptionChanged, which also drops the layout.
		onShapeOptionChanged(gui);
	}
	
	
	public static void onCancelClicked(ShapeCollageGUI gui)
	{
		gui.fontDialog.dispose();
	}
	
	
	public static void onShapeTypeSelected(ShapeCollageGUI gui)
	{
		// The wait cursor is set first and the work is queued, so the cursor can show before the
		// loading runs.
		gui.canvas.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		SwingUtilities.invokeLater(new ShapeSelectionTask(gui));
	}
	
	
	public static void loadShape(ShapeCollageGUI gui, Object src)
	{
		// The target size is the canvas's preferred size.
		int[] size = { gui.canvas.getPreferredSize().width, gui.canvas.getPreferredSize().height };
		try
		{
			// A ready image is only scaled; any other source is read through ImageUtil.loadFitted.
			BufferedImage shape = src instanceof BufferedImage ? ImageUtil.fitImage((BufferedImage) src, size) : ImageUtil.loadFitted(src, size);
			BufferedImage image = whiteCanvas(gui);
			Graphics2D g = image.createGraphics();
			// The shape is centred on a white canvas: on a 300 by 300 canvas, a 300 by 200 shape
			// starts at 0, 50.
			g.drawImage(shape, (size[0] - shape.getWidth()) / 2, (size[1] - shape.getHeight()) / 2, null);
			gui.canvas.setImage(image);
		}
		catch (Exception e)
		{
			// Any failure keeps the old drawing and names the source, a file by its name and
			// anything else by its string form.
			showMessage(gui, text("Cannot_open").replace("%0", String.valueOf(src instanceof File ? ((File) src).getName() : src)));
		}
	}
	
	
	public static void showLoadShapeDialog(ShapeCollageGUI gui)
	{
		JFileChooser chooser = chooser(gui, IMAGE_EXTENSIONS, "Image_files");
		if (chooser.showOpenDialog(gui) == JFileChooser.APPROVE_OPTION)
		{
			// Wait cursor first, then the load is queued on the event thread.
			gui.canvas.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			SwingUtilities.invokeLater(new FileChooseHandler(gui, chooser));
		}
	}
	
	
	public static void showSaveShapeDialog(ShapeCollageGUI gui)
	{
		JFileChooser chooser = chooser(gui, new String[] { "png" }, "PNG_files");
		if (chooser.showSaveDialog(gui) != JFileChooser.APPROVE_OPTION)
			return;
		gui.lastDirectory = chooser.getCurrentDirectory();
		File file = chooser.getSelectedFile();
		// Adds .png unless the name already ends with it in any case, so a name ending in .PNG is
		// kept as it is.
		if (!file.getName().toLowerCase().endsWith(".png"))
			file = new File(file.getPath() + ".png");
		try
		{
			ImageIO.write(gui.canvas.copyDrawing(), "png", file);
		}
		catch (IOException e)
		{
			showMessage(gui, text("Cannot_write").replace("%0", file.getName()));
		}
	}
	
	
	/**
	 * @return A white image of the drawing's size.
	 */
	private static BufferedImage whiteCanvas(ShapeCollageGUI gui)
	{
		// Sized to the canvas's preferred size and filled white.
		BufferedImage image = new BufferedImage(gui.canvas.getPreferredSize().width, gui.canvas.getPreferredSize().height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.dispose();
		return image;
	}
	
	
	public static void resetDrawing(ShapeCollageGUI gui)
	{
		gui.canvas.setImage(whiteCanvas(gui));
	}
	
	
	public static void updateBrush(ShapeCollageGUI gui)
	{
		// The pressed toggle means eraser, which paints white, the colour of a cleared canvas, at
		// the slider's width.
		boolean eraser = gui.penToggle.isSelected();
		gui.penToggle.setText(text(eraser ? "Eraser" : "Pen"));
		gui.canvas.setBrush(eraser ? Color.WHITE : Color.BLACK, gui.brushSlider.getValue());
	}
	
	
	public static void onBrushSliderChanged(ShapeCollageGUI gui)
	{
		// Slider and spinner update each other; the loop stops because neither fires a change when
		// it is set to the value it already has.
		gui.brushSpinner.setValue(gui.brushSlider.getValue());
		updateBrush(gui);
	}
	
	
	public static void onBrushSpinnerChanged(ShapeCollageGUI gui)
	{
		gui.brushSlider.setValue((Integer) gui.brushSpinner.getValue());
	}
	
	
	public static void useDrawing(ShapeCollageGUI gui)
	{
		// Selecting the radio by code fires no action event, so the reset and the shape preview
		// are done here.
		gui.customRadio.setSelected(true);
		reset(gui);
		updateShapeControls(gui);
	}
	
	
	public static void loadBackgroundFromFiles(ShapeCollageGUI gui, List files)
	{
		// Wait cursor on the window while FirstImageSelector runs later on the event thread.
		gui.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		SwingUtilities.invokeLater(new FirstImageSelector(gui, files));
	}
	
	
	public static void loadShapeFromFiles(ShapeCollageGUI gui, List files, JComponent target)
	{
		(target == gui.canvas ? (Component) gui.canvas : gui).setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// The wait cursor went onto the canvas when the drop landed there, and otherwise onto the
		// whole window.
		SwingUtilities.invokeLater(new FileDropHandler2(gui, files, target));
	}
	
	
	public static void reset(ShapeCollageGUI gui)
	{
		// Drops both the previewed layout and the finished collage, then queues a preview of the
		// selected photo; nearly every change that affects the layout calls this.
		gui.wordCloud = null;
		gui.collage = null;
		invokeUpdateShapePreview(gui);
	}
	
	
	// ----------------------------------------------------------------------------------------
	// Layout settings
	
	private static void follow(JSlider slider, JSpinner spinner, boolean toSpinner)
	{
		// Copies one control's value to its partner; the partner's own listener copies it back,
		// and that stops because an equal value fires no change.
		if (toSpinner)
			spinner.setValue(slider.getValue());
		else
			slider.setValue((Integer) spinner.getValue());
	}
	
	
	public static void syncSliderFromSpinner(ShapeCollageGUI gui)
	{
		// Each pair of sync methods serves one slider and spinner pair: photo size, border,
		// rotation and spacing.
		follow(gui.photoSizeSlider, gui.photoSizeSpinner, false);
	}
	
	
	public static void syncSpinnerFromSlider(ShapeCollageGUI gui)
	{
		follow(gui.photoSizeSlider, gui.photoSizeSpinner, true);
	}
	
	
	public static void syncMarginSliderFromSpinner(ShapeCollageGUI gui)
	{
		follow(gui.borderSlider, gui.borderSpinner, false);
	}
	
	
	public static void syncMarginSpinnerFromSlider(ShapeCollageGUI gui)
	{
		follow(gui.borderSlider, gui.borderSpinner, true);
	}
	
	
	public static void syncSkewSliderFromSpinner(ShapeCollageGUI gui)
	{
		follow(gui.rotationSlider, gui.rotationSpinner, false);
	}
	
	
	public static void syncSkewSpinnerFromSlider(ShapeCollageGUI gui)
	{
		follow(gui.rotationSlider, gui.rotationSpinner, true);
	}
	
	
	public static void syncScaleSliderFromSpinner(ShapeCollageGUI gui)
	{
		follow(gui.spacingSlider, gui.spacingSpinner, false);
	}
	
	
	public static void syncScaleSpinnerFromSlider(ShapeCollageGUI gui)
	{
		follow(gui.spacingSlider, gui.spacingSpinner, true);
	}
	
	
	public static void onOpacitySliderChanged(ShapeCollageGUI gui)
	{
		// The label shows the slider value as a percentage.
		gui.opacityLabel.setText(gui.opacitySlider.getValue() + "%");
	}
	
	
	public static void selectCollageSize(ShapeCollageGUI gui)
	{
		// Selecting by code fires no action event, so the estimate is refreshed here.
		gui.collageSizeRadio.setSelected(true);
		invokeUpdateEstimate(gui);
	}
	
	
	public static void selectPhotoSize(ShapeCollageGUI gui)
	{
		gui.photoSizeRadio.setSelected(true);
		invokeUpdateEstimate(gui);
	}
	
	
	/**
	 * @return The collage width and height, or null when a field is not a positive whole number.
	 */
	static int[] collageSize(ShapeCollageGUI gui)
	{
		try
		{
			// Both fields are trimmed and must parse as positive ints: " 1600 " and "1200" give
			// {1600, 1200}, while 0 or 1.5 gives null.
			int[] size = { Integer.parseInt(gui.widthField.getText().trim()), Integer.parseInt(gui.heightField.getText().trim()) };
			return size[0] > 0 && size[1] > 0 ? size : null;
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}
	
	
	public static void invokeUpdateEstimate(ShapeCollageGUI gui)
	{
		int[] size = collageSize(gui);
		// With the photo size option on, the label shows a single space.
		if (!gui.collageSizeRadio.isSelected())
			gui.estimateLabel.setText(" ");
		else if (size == null)
			gui.estimateLabel.setText(text("Invalid_size"));
		else
			gui.estimateLabel.setText(text("Estimate").replace("%0", String.valueOf(size[0])).replace("%1", String.valueOf(size[1]))
				.replace("%2", String.format("%.1f", size[0] * (double) size[1] / 1e6)));
	}
	
	
	public static void onSaveOptionToggled(ShapeCollageGUI gui)
	{
		// Saved at once, and the preview is drawn again without dropping the layout.
		saveSettings(gui);
		refreshPreview(gui);
	}
	
	
	// ----------------------------------------------------------------------------------------
	// Background and border
	
	static Color canvasColour(ShapeCollageGUI gui)
	{
		// Transparent means a colour with alpha 0, not simply black.
		return gui.transparentRadio.isSelected() ? new Color(0, 0, 0, 0) : gui.backgroundSwatch.getBackground();
	}
	
	
	static File backgroundImage(ShapeCollageGUI gui)
	{
		// The file reaches a job only while the image option is selected.
		return gui.imageRadio.isSelected() ? gui.backgroundFile : null;
	}
	
	
	private static void enableBackground(ShapeCollageGUI gui)
	{
		// The swatch is usable only for the colour option and Browse only for the image option.
		gui.backgroundSwatch.setEnabled(gui.colourRadio.isSelected());
		gui.backgroundBrowse.setEnabled(gui.imageRadio.isSelected());
	}
	
	
	public static void onBackgroundChanged(ShapeCollageGUI gui)
	{
		enableBackground(gui);
		refreshPreview(gui);
	}
	
	
	private static void chooseColour(ShapeCollageGUI gui, JLabel swatch, String key)
	{
		// A null result means the dialog was cancelled, which changes nothing. A chosen colour
		// redraws the preview but keeps the layout, since colours are passed only when a preview
		// or collage is drawn.
		Color colour = JColorChooser.showDialog(gui, text(key), swatch.getBackground());
		if (colour != null)
		{
			swatch.setBackground(colour);
			refreshPreview(gui);
		}
	}
	
	
	public static void chooseBackgroundColor(ShapeCollageGUI gui)
	{
		// Does nothing while the colour option is off and the swatch is disabled.
		if (gui.backgroundSwatch.isEnabled())
			chooseColour(gui, gui.backgroundSwatch, "Background_colour");
	}
	
	
	public static void chooseBorderColor(ShapeCollageGUI gui)
	{
		chooseColour(gui, gui.borderSwatch, "Border_colour");
	}
	
	
	public static void onColorAction(ShapeCollageGUI gui)
	{
		// Selects the colour option and enables the swatch first, so the check in
		// chooseBackgroundColor lets the dialog open.
		gui.colourRadio.setSelected(true);
		enableBackground(gui);
		chooseBackgroundColor(gui);
	}
	
	
	public static void onBackgroundAction(ShapeCollageGUI gui)
	{
		JFileChooser chooser = chooser(gui, IMAGE_EXTENSIONS, "Image_files");
		if (chooser.showOpenDialog(gui) == JFileChooser.APPROVE_OPTION)
		{
			gui.lastDirectory = chooser.getCurrentDirectory();
			loadFile(gui, chooser.getSelectedFile());
		}
	}
	
	
	private static boolean showBackgroundThumbnail(ShapeCollageGUI gui)
	{
		try
		{
			// Loads the image fitted to 64 by 64 and turned by ImageUtil.rotateByExif for the
			// file.
			gui.backgroundLabel.setIcon(new ImageIcon(ImageUtil.rotateByExif(ImageUtil.loadFittedFull(gui.backgroundFile, new int[] { 64, 64 }), gui.backgroundFile)));
			return true;
		}
		catch (Exception e)
		{
			// On any failure the file is forgotten, so a path that doesn't load is neither shown
			// nor saved.
			gui.backgroundFile = null;
			gui.backgroundLabel.setIcon(null);
			return false;
		}
	}
	
	
	public static void loadFile(ShapeCollageGUI gui, File file)
	{
		gui.backgroundFile = file;
		// The image option is selected only if the file loads; either way the controls and the
		// preview are refreshed.
		if (showBackgroundThumbnail(gui))
			gui.imageRadio.setSelected(true);
		else
			showMessage(gui, text("Cannot_open").replace("%0", file.getName()));
		onBackgroundChanged(gui);
	}
	
	
	// ----------------------------------------------------------------------------------------
	// Preview and collage
	
	private static void showPreviewImage(final ShapeCollageGUI gui, final BufferedImage image)
	{
		// Callable from any thread, because the icon is set later on the event thread; null clears
		// it.
		SwingUtilities.invokeLater(() -> gui.previewLabel.setIcon(image == null ? null : new ImageIcon(image)));
	}
	
	
	public static void refreshPreview(ShapeCollageGUI gui)
	{
		// Without a layout the selected photo is shown. With one, a preview is rendered only while
		// no job runs; during a job this method leaves the preview alone.
		if (gui.wordCloud == null)
			invokeUpdateShapePreview(gui);
		else if (!gui.running)
			showPreviewImage(gui, gui.wordCloud.renderPreview(gui.previewLabel, canvasColour(gui), backgroundImage(gui), null));
	}
	
	
	public static void refreshPreviewPanel(ShapeCollageGUI gui)
	{
		// A finished collage takes priority and is scaled to the label's current size.
		if (gui.collage != null)
			showPreviewImage(gui, ImageUtil.fitImage(gui.collage, new int[] { gui.previewLabel.getWidth(), gui.previewLabel.getHeight() }, 1));
		else
			refreshPreview(gui);
	}
	
	
	public static void handleSecondaryButton(ShapeCollageGUI gui)
	{
		// Ignored during a job; otherwise a new layout is previewed.
		if (!gui.running)
			relayout(gui);
	}
	
	
	public static void handlePrimaryButton(ShapeCollageGUI gui)
	{
		// The create button works as Stop while a job runs, matching the text that startJob gives
		// it.
		if (gui.running)
			onStopAction(gui);
		else
			onRunAction(gui);
	}
	
	
	/**
	 * @return A new layout of the photos with the current settings, or null after telling the user
	 *         why there can be none.
	 */
	private static WordCloud newLayout(ShapeCollageGUI gui)
	{
		int[] size = collageSize(gui);
		boolean collageSize = gui.collageSizeRadio.isSelected();
		// Problems are checked in order: no photos, then a bad size only while the collage size
		// option is on, then empty text only for the text shape; only the first one found is
		// shown.
		String problem = gui.photos.isEmpty() ? "No_photos" : collageSize && size == null ? "Invalid_size"
			: gui.textRadio.isSelected() && gui.textField.getText().trim().length() == 0 ? "Empty_text" : null;
		if (problem != null)
		{
			showMessage(gui, text(problem));
			return null;
		}
		// Brings lastGoodCount in line with the field, or puts the last good text back when the
		// field fails the check.
		updatePhotoState(gui);
		// Each once passes 0, fill passes -2, and a typed count passes its number.
		int count = gui.eachOnceRadio.isSelected() ? 0 : gui.fillRadio.isSelected() ? -2 : Integer.parseInt(gui.lastGoodCount);
		// With 1600 by 1200 and collage size on, this passes the size, an aspect of 1.333, photo
		// size -1, spacing 100 as 1.0 and border 3 as 0.03. With photo size on, the size is passed
		// as null, but the aspect still comes from the fields whenever they parse.
		WordCloud cloud = new WordCloud(createShape(gui), collageSize ? size : null, size == null ? 0 : (double) size[0] / size[1],
			collageSize ? -1 : gui.photoSizeSlider.getValue(), count, gui.spacingSlider.getValue() / 100.0, gui.borderSlider.getValue() / 100.0,
			gui.randomOffsetCheck.isSelected(), gui.sameSizeCheck.isSelected(), 0, gui.rotationSlider.getValue(), 0.5);
		cloud.setWorkerCount(gui.workerLimit);
		// The animate option decides whether the layout is updated live while it runs.
		cloud.setLiveUpdate(gui.animateCheck.isSelected());
		return cloud;
	}
	
	
	public static void relayout(ShapeCollageGUI gui)
	{
		// Layout and relaxing without rendering, which gives a fresh preview; a null from
		// newLayout makes startJob return at once.
		if (!gui.running)
			startJob(gui, newLayout(gui), true, true, false);
	}
	
	
	public static void onRedoAction(ShapeCollageGUI gui)
	{
		// When a layout already exists, it is relaxed again instead of being rebuilt.
		if (gui.wordCloud == null)
			relayout(gui);
		else if (!gui.running)
			startJob(gui, gui.wordCloud, false, true, false);
	}
	
	
	public static void onRunAction(ShapeCollageGUI gui)
	{
		// Renders the previewed layout if there is one; otherwise a new layout is made and
		// rendered.
		if (gui.wordCloud != null)
			startBuild(gui);
		else
			startCollage(gui);
	}
	
	
	public static void startBuild(ShapeCollageGUI gui)
	{
		if (gui.running)
			return;
		// Renders the previewed layout alone, once an output path is settled.
		if (gui.wordCloud == null)
			showMessage(gui, text("Preview_first"));
		else if (ensureOutputAndRefresh(gui))
			startJob(gui, gui.wordCloud, false, false, true);
	}
	
	
	public static void startCollage(ShapeCollageGUI gui)
	{
		if (gui.running)
			return;
		// The layout is checked before the output path, so a bad setting is reported before the
		// save chooser could open.
		WordCloud cloud = newLayout(gui);
		if (cloud != null && ensureOutputAndRefresh(gui))
			startJob(gui, cloud, true, true, true);
	}
	
	
	public static void onStopAction(ShapeCollageGUI gui)
	{
		// Only sets the cancel flag; the job checks it between its stages, and its closing step
		// restores the button.
		WordCloud cloud = gui.runningCloud;
		if (cloud != null)
			cloud.setCancelled(true);
	}
	
	
	/**
	 * Runs one job on a worker thread: a new layout, relaxing it, rendering it to the output file.
	 */
	private static void startJob(final ShapeCollageGUI gui, final WordCloud cloud, final boolean layout, final boolean relax, final boolean render)
	{
		// A null layout, from newLayout refusing, starts nothing.
		if (cloud == null)
			return;
		final Object[] items;
		final int[] orientations;
		// Photos and their turns are copied under the lock, so the job works on a fixed set while
		// the list may change; a null turn becomes 0.
		synchronized (gui.photos)
		{
			items = gui.photos.toArray();
			orientations = new int[items.length];
			for (int i = 0; i < items.length; i++)
				orientations[i] = gui.rotations.get(i) == null ? 0 : (Integer) gui.rotations.get(i);
		}
		// Every setting the job uses is read now on the event thread, so later changes don't
		// affect this job.
		final Color canvasColour = canvasColour(gui), borderColour = gui.borderSwatch.getBackground();
		final File background = backgroundImage(gui);
		final boolean shadow = gui.shadowCheck.isSelected();
		final String output = gui.outputField.getText();
		// With layered PSD on, the output path goes to render as the PSD path, and no image file
		// is written here.
		final String psdPath = gui.psdCheck.isSelected() ? output : null;
		// running and runningCloud are set before the thread starts, so Stop and the other guards
		// see the job at once.
		gui.running = true;
		gui.runningCloud = cloud;
		cloud.caption = gui.captionField.getText().length() > 0 ? gui.captionField.getText() : null;
		cloud.captionOpacity = gui.opacitySlider.getValue() / 100.0;
		gui.collage = null;
		gui.createButton.setText(text("Stop"));
		gui.createButton.setEnabled(true);
		// A null string makes the bar show its percentage during the job.
		gui.progressBar.setString(null);
		new Thread(() -> {
			String status = "";
			try
			{
				// The stages follow the flags: a new layout, relaxing, then rendering; each later
				// stage is skipped once the job is cancelled.
				if (layout)
					cloud.layout(items, orientations, gui.progressBar);
				if (relax && !cloud.isCancelled())
					cloud.relaxPositions(gui.progressBar, gui.previewLabel, canvasColour, background);
				// Only a layout that wasn't cancelled becomes the current one, so after Stop the
				// previous layout stays.
				if (cloud.isCancelled())
					status = text("Stopped");
				else
					gui.wordCloud = cloud;
				// Preview jobs, and any job that was cancelled, end with a rendered preview; the
				// return still runs the finally step.
				if (!render || cloud.isCancelled())
				{
					showPreviewImage(gui, cloud.renderPreview(gui.previewLabel, canvasColour, background, null));
					return;
				}
				// Thumbnail loading is paused under the lock while the full collage renders.
				synchronized (gui.photos)
				{
					gui.loadThumbnails = false;
				}
				BufferedImage image = cloud.render(0.01, 0.01, !shadow, canvasColour, borderColour, background, gui.progressBar, psdPath, gui.previewLabel);
				if (cloud.isCancelled())
				{
					status = text("Stopped");
					return;
				}
				if (psdPath == null)
					writeImage(image, new File(output));
				// collage is set only after the file has been written, so a failed write leaves no
				// collage.
				gui.collage = image;
				SwingUtilities.invokeLater(() -> collageDone(gui, cloud));
			}
			catch (OutOfMemoryError e)
			{
				// A collage too large for memory is reported, and the message becomes the status.
				status = text("Out_of_memory");
				showMessage(gui, status);
			}
			catch (IOException e)
			{
				// The status names the output path, and the message adds the exception's text.
				status = text("Cannot_write").replace("%0", output);
				showMessage(gui, status + "\n" + e.getMessage());
			}
			finally
			{
				// Whatever happened, thumbnail loading resumes and the waiters are woken.
				synchronized (gui.photos)
				{
					gui.loadThumbnails = true;
					gui.photos.notifyAll();
				}
				final String finalStatus = status;
				// The state is cleared on the event thread, where it is read; the bar shows the
				// status, which stays empty after a success.
				SwingUtilities.invokeLater(() -> {
					gui.running = false;
					gui.runningCloud = null;
					gui.createButton.setText(text("Create"));
					gui.progressBar.setString(finalStatus);
					updatePhotoState(gui);
				});
			}
		}).start();
	}
	
	
	private static void collageDone(ShapeCollageGUI gui, WordCloud cloud)
	{
		refreshPreviewPanel(gui);
		gui.openLink.setEnabled(true);
		gui.collageCount++;
		// The stored total is read and raised by one for each finished collage.
		gui.preferences.putInt("Collages", getTotalCount(gui) + 1);
		// Photos that the layout skipped are listed, files by their names.
		if (cloud.hasSkipped())
		{
			StringBuilder names = new StringBuilder(text("Skipped_photos"));
			for (Object photo : cloud.getSkipped())
				names.append('\n').append(photo instanceof File ? ((File) photo).getName() : photo);
			showMessage(gui, names.toString());
		}
		// KeyCheckTask runs directly here, since this code is already on the event thread.
		new KeyCheckTask(gui).run();
	}
	
	
	/**
	 * Writes the image in the format that the file's extension names; JPEG and BMP from an RGB copy.
	 */
	static void writeImage(BufferedImage image, File file) throws IOException
	{
		// out.JPG gives jpg, which ImageIO knows as jpeg.
		String format = extension(file.getName());
		format = format.equals("jpg") ? "jpeg" : format;
		// Every format but PNG is written from an RGB copy, with transparent areas drawn over
		// white.
		if (!format.equals("png"))
		{
			BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = rgb.createGraphics();
			g.drawImage(image, 0, 0, Color.WHITE, null);
			g.dispose();
			image = rgb;
		}
		// ImageIO.write returns false when no writer handles the format, as for an unknown
		// extension, and that becomes an IOException.
		if (!ImageIO.write(image, format, file))
			throw new IOException(text("Cannot_write").replace("%0", file.getName()));
	}
	
	
	// ----------------------------------------------------------------------------------------
	// Output
	
	private static String extension(String path)
	{
		// A dot counts only after the last separator. Where the separator is /, photos/summer.PNG
		// gives png, while photos.v2/summer gives an empty string.
		int dot = path.lastIndexOf('.');
		return dot < 0 || dot < path.lastIndexOf(File.separatorChar) ? "" : path.substring(dot + 1).toLowerCase();
	}
	
	
	public static void onSaveAction(ShapeCollageGUI gui)
	{
		JFileChooser chooser = new JFileChooser(gui.lastDirectory);
		ExtensionFileFilter jpeg = filter(new String[] { "jpg", "jpeg" }, "JPEG_files");
		ExtensionFileFilter png = filter(new String[] { "png" }, "PNG_files");
		ExtensionFileFilter psd = filter(new String[] { "psd" }, "PSD_files");
		chooser.addChoosableFileFilter(jpeg);
		chooser.addChoosableFileFilter(png);
		chooser.addChoosableFileFilter(psd);
		// The chooser opens on PSD while layered output is on, else on JPEG.
		chooser.setFileFilter(gui.psdCheck.isSelected() ? psd : jpeg);
		if (chooser.showSaveDialog(gui) != JFileChooser.APPROVE_OPTION)
			return;
		gui.lastDirectory = chooser.getCurrentDirectory();
		String path = chooser.getSelectedFile().getPath();
		FileFilter filter = chooser.getFileFilter();
		// With no extension typed, the chosen filter's first extension is added: summer under the
		// PNG filter becomes summer.png.
		if (filter instanceof ExtensionFileFilter && extension(path).length() == 0)
			path += "." + ((ExtensionFileFilter) filter).extensions[0];
		// The PSD option follows the final extension, and updateOutput then normalises the path.
		gui.psdCheck.setSelected(extension(path).equals("psd"));
		gui.outputField.setText(path);
		updateOutput(gui);
	}
	
	
	public static void updateOutput(ShapeCollageGUI gui)
	{
		String path = gui.outputField.getText().trim();
		if (path.length() > 0)
		{
			String extension = extension(path);
			boolean known = Arrays.asList("jpg", "jpeg", "png", "bmp", "psd").contains(extension);
			// With PSD off, a.png stays as it is, a.psd becomes a.jpg, and a.gif becomes a.gif.jpg
			// because gif is not in the list; with PSD on, a.png becomes a.psd. An empty path
			// stays empty.
			String base = known ? path.substring(0, path.length() - extension.length() - 1) : path;
			if (gui.psdCheck.isSelected())
				path = base + ".psd";
			else if (!known || extension.equals("psd"))
				path = base + ".jpg";
		}
		gui.outputField.setText(path);
		// The normalised path is saved at once with the other settings.
		saveSettings(gui);
	}
	
	
	public static boolean ensureOutputAndRefresh(ShapeCollageGUI gui)
	{
		// An empty path opens the save chooser; if it is still empty, as after a cancel, the job
		// doesn't start.
		if (gui.outputField.getText().trim().length() == 0)
			onSaveAction(gui);
		if (gui.outputField.getText().trim().length() == 0)
			return false;
		updateOutput(gui);
		return true;
	}
	
	
	public static void openOutputFile(ShapeCollageGUI gui)
	{
		File output = new File(gui.outputField.getText().trim());
		// Opens the output only if it exists as a file.
		if (output.isFile())
			openBrowser(output.getPath());
	}
	
	
	public static void updateCursor(ShapeCollageGUI gui)
	{
		gui.openLink.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}
	
	
	public static void resetCursor(ShapeCollageGUI gui)
	{
		gui.openLink.setCursor(Cursor.getDefaultCursor());
	}
	
	
	public static void onExportAction(ShapeCollageGUI gui)
	{
		if (gui.collage == null)
		{
			showMessage(gui, text("Create_first"));
			return;
		}
		JFileChooser chooser = chooser(gui, new String[] { "jpg", "jpeg", "png", "bmp" }, "Image_files");
		if (chooser.showSaveDialog(gui) != JFileChooser.APPROVE_OPTION)
			return;
		gui.lastDirectory = chooser.getCurrentDirectory();
		File file = chooser.getSelectedFile();
		// A name without an extension is saved as JPEG; writeImage takes the format from the final
		// extension.
		if (extension(file.getName()).length() == 0)
			file = new File(file.getPath() + ".jpg");
		try
		{
			writeImage(gui.collage, file);
		}
		catch (IOException e)
		{
			showMessage(gui, text("Cannot_write").replace("%0", file.getName()));
		}
	}
	
	
	// ----------------------------------------------------------------------------------------
	// Help, links, licence and updates
	
	static void showMessage(final ShapeCollageGUI gui, final String message)
	{
		// Queued on the event thread, so worker threads can call it; a null parent centres the
		// dialog on the screen.
		SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(gui, message, text("Title"), JOptionPane.INFORMATION_MESSAGE));
	}
	
	
	static OperatingSystem operatingSystem()
	{
		String name = System.getProperty("os.name", "").toLowerCase();
		// Matched by prefix on the lower-cased os.name; any other system is OTHER.
		return name.startsWith("windows") ? OperatingSystem.WINDOWS : name.startsWith("mac") ? OperatingSystem.MACOSX
			: name.startsWith("linux") ? OperatingSystem.LINUX : OperatingSystem.OTHER;
	}
	
	
	/**
	 * Opens an address with the browser, or a file with the system viewer.
	 */
	public static void openBrowser(String url)
	{
		try
		{
			switch (operatingSystem())
			{
				case WINDOWS:
					// Each system's opener gets the text as one array element, so spaces in a path
					// need no quoting.
					Runtime.getRuntime().exec(new String[] { "rundll32", "url.dll,FileProtocolHandler", url });
					break;
				case MACOSX:
					Runtime.getRuntime().exec(new String[] { "open", url });
					break;
				case LINUX:
					Runtime.getRuntime().exec(new String[] { "xdg-open", url });
					break;
				default:
					// Other systems use Desktop: an existing file through its file URI, otherwise
					// the text parsed as a URI.
					Desktop.getDesktop().browse(new File(url).exists() ? new File(url).toURI() : new URI(url));
			}
		}
		catch (Exception e)
		{
			// Any failure, including a malformed URI, shows the text that could not be opened.
			showMessage(null, text("Cannot_open_browser").replace("%0", url));
		}
	}
	
	
	public static void openHelp()
	{
		openBrowser(HELP_URL);
	}
	
	
	public static void openCollages()
	{
		openBrowser("http://gallery.example/gallery.html");
	}
	
	
	public static void openPrintPage()
	{
		openBrowser("http://print.example/print.html");
	}
	
	
	public static void openUpgradePage()
	{
		openBrowser("http://upgrade.example/upgrade.html");
	}
	
	
	public static void openHyperlink(HyperlinkEvent e)
	{
		// getURL is null for an href that can't form a URL, and the raw description is opened
		// instead.
		if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
			openBrowser(e.getURL() != null ? e.getURL().toString() : e.getDescription());
	}
	
	
	public static void onHelpAction(ShapeCollageGUI gui)
	{
		// The help text is HTML from the bundle, with %0 replaced by the help address.
		JEditorPane pane = new JEditorPane("text/html", text("Help_Text").replace("%0", HELP_URL));
		pane.setEditable(false);
		pane.addHyperlinkListener(new HyperlinkHandler(gui));
		JScrollPane scroll = new JScrollPane(pane);
		scroll.setPreferredSize(new Dimension(480, 320));
		JOptionPane.showMessageDialog(gui, scroll, text("Help"), JOptionPane.PLAIN_MESSAGE);
	}
	
	
	public static void onAboutAction(ShapeCollageGUI gui)
	{
		JOptionPane.showMessageDialog(gui, text("Title") + " " + VERSION, text("About"), JOptionPane.INFORMATION_MESSAGE, appIcon());
	}
	
	
	/**
	 * @return The first line that the address answers with, or null when the answer is empty.
	 */
	private static String readFirstLine(String address) throws IOException
	{
		URLConnection connection = new URL(address).openConnection();
		// Ten seconds each for connecting and reading, so a server that doesn't answer can't hold
		// the calling thread longer.
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8")))
		{
			return reader.readLine();
		}
	}
	
	
	/**
	 * @return The latest version that the update address names, or null when it can't be read.
	 */
	public static String checkForUpdate(ShapeCollageGUI gui)
	{
		String latest;
		try
		{
			// The address can be replaced through the collage.updateUrl system property. Any
			// failure returns null, and an empty answer, whose null line can't be trimmed, ends
			// there as well.
			latest = readFirstLine(System.getProperty("collage.updateUrl", "http://update.example/version.txt")).trim();
		}
		catch (Exception e)
		{
			return null;
		}
		// Any answer other than this exact version text asks whether to open the download page.
		if (!VERSION.equals(latest) && JOptionPane.showConfirmDialog(getContentPanel(gui).getParent(), text("New_version").replace("%0", latest),
			text("Update_Title"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
			openBrowser("http://download.example/download.html");
		return latest;
	}
	
	
	public static void startUpdateCheck(ShapeCollageGUI gui)
	{
		new Thread(new UpdateCheckDialog(gui)).start();
	}
	
	
	/**
	 * @return The licensee that the key names, or null when it is not a valid key.
	 */
	static String licensee(String key)
	{
		try
		{
			// Any runtime failure while decoding means the key is not valid.
			return TokenCodec.decode(LICENSE_PREFIX, key);
		}
		catch (RuntimeException e)
		{
			return null;
		}
	}
	
	
	public static boolean isProVersion(ShapeCollageGUI gui)
	{
		// The stored key is decoded again on each call.
		return licensee(gui.preferences.get("Key", "")) != null;
	}
	
	
	public static int getSelectedCount(ShapeCollageGUI gui)
	{
		// Counts this session's collages only.
		return gui.collageCount;
	}
	
	
	public static int getTotalCount(ShapeCollageGUI gui)
	{
		return gui.preferences.getInt("Collages", 0);
	}
	
	
	private static String licenseState(ShapeCollageGUI gui)
	{
		String name = licensee(gui.preferences.get("Key", ""));
		return name == null ? text("Free_version") : text("Registered_to").replace("%0", name);
	}
	
	
	public static void showLicenseInfo(ShapeCollageGUI gui)
	{
		// Non-modal and kept to one: a dialog that is already showing is brought to the front
		// instead of being built again.
		if (gui.licenseDialog != null && gui.licenseDialog.isVisible())
		{
			gui.licenseDialog.toFront();
			return;
		}
		gui.licenseDialog = new JDialog(gui, text("License"), false);
		gui.licenseState = new JLabel(licenseState(gui));
		gui.licenseField = new JTextField(30);
		gui.licenseDialog.setContentPane(column(row(new JLabel(appIcon()), gui.licenseState), row(new JLabel(text("Key")), gui.licenseField),
			row(button("Apply", new SaveAction(gui)), button("Upgrade", new StaticActionListener(gui)), button("Close", new ReloadAction(gui)))));
		gui.licenseDialog.pack();
		gui.licenseDialog.setLocationRelativeTo(gui);
		gui.licenseDialog.setVisible(true);
	}
	
	
	public static void applyLicenseKey(ShapeCollageGUI gui)
	{
		String key = gui.licenseField.getText().trim();
		// Only a key that decodes is stored; the status label and a message then show the
		// licensee.
		if (licensee(key) == null)
		{
			showMessage(gui, text("Invalid_key"));
			return;
		}
		gui.preferences.put("Key", key);
		gui.licenseState.setText(licenseState(gui));
		showMessage(gui, gui.licenseState.getText());
	}
	
	
	public static void hideUpgradeDialog(ShapeCollageGUI gui)
	{
		gui.licenseDialog.dispose();
	}
	
	
	public static void validateWebKey(final ShapeCollageGUI gui, final String key)
	{
		new Thread(() -> {
			try
			{
				// The key is URL-encoded into the query, and the address can be replaced through
				// the collage.licenseUrl system property.
				String answer = readFirstLine(System.getProperty("collage.licenseUrl", "http://license.example/validate") + "?key=" + URLEncoder.encode(key, "UTF-8"));
				// Any answer other than valid removes the stored key, including an empty one,
				// which String.valueOf turns into the text null; a failed connection keeps the
				// key.
				if (!"valid".equals(String.valueOf(answer).trim()))
					gui.preferences.remove("Key");
			}
			catch (IOException e)
			{
				// No answer changes nothing.
			}
		}).start();
	}
	
	
	// ----------------------------------------------------------------------------------------
	// Languages
	
	private static void setLanguage(ShapeCollageGUI gui, String language)
	{
		// The settings are saved first, because the rebuilt window starts from defaults and
		// loadSettings then restores them.
		saveSettings(gui);
		gui.preferences.put("Language", language);
		messages = bundle(language);
		// Layout and collage are held aside because setting the restored values fires listeners
		// that call reset; they are put back afterwards.
		WordCloud layout = gui.wordCloud;
		BufferedImage collage = gui.collage;
		gui.buildWindow();
		loadSettings(gui);
		gui.wordCloud = layout;
		gui.collage = collage;
		gui.pack();
		// The preview shows the kept collage or layout in the rebuilt window.
		refreshPreviewPanel(gui);
	}
	
	
	// One entry point per language menu item, each passing its code from LANGUAGES.
	public static void setLanguageEn(ShapeCollageGUI gui) { setLanguage(gui, "en"); }
	public static void setLanguageEs(ShapeCollageGUI gui) { setLanguage(gui, "es"); }
	public static void setLanguageFr(ShapeCollageGUI gui) { setLanguage(gui, "fr"); }
	public static void setLanguageHu(ShapeCollageGUI gui) { setLanguage(gui, "hu"); }
	public static void setLanguageIt(ShapeCollageGUI gui) { setLanguage(gui, "it"); }
	public static void setLanguageJa(ShapeCollageGUI gui) { setLanguage(gui, "ja"); }
	public static void setLanguageKo(ShapeCollageGUI gui) { setLanguage(gui, "ko"); }
	public static void setLanguageNl(ShapeCollageGUI gui) { setLanguage(gui, "nl"); }
	public static void setLanguageNo(ShapeCollageGUI gui) { setLanguage(gui, "no"); }
	public static void setLanguagePl(ShapeCollageGUI gui) { setLanguage(gui, "pl"); }
	public static void setLanguagePt(ShapeCollageGUI gui) { setLanguage(gui, "pt"); }
	public static void setLanguageRu(ShapeCollageGUI gui) { setLanguage(gui, "ru"); }
	public static void setLanguageTh(ShapeCollageGUI gui) { setLanguage(gui, "th"); }
	public static void setLanguageTr(ShapeCollageGUI gui) { setLanguage(gui, "tr"); }
	public static void setLanguageZh(ShapeCollageGUI gui) { setLanguage(gui, "zh_TW"); }
	public static void setLanguageZhCn(ShapeCollageGUI gui) { setLanguage(gui, "zh_CN"); }
}
