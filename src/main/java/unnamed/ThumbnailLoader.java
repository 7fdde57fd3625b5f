package unnamed;

import java.io.File;

import javax.swing.ImageIcon;

/**
 * Loads the thumbnail of a file whose path is given.
 *
 */
final class ThumbnailLoader implements Runnable {
	private File file;
	private ThumbnailLabel label;
	
	/**
	 * Create a ThumbnailLoader to load the thumbnail of a file in a
	 * Thumbnail Label.
	 * 
	 * @param label The GUI label with the thumbnail.
	 * @param file The loaded file.
	 */
	ThumbnailLoader(ThumbnailLabel label, File file) {
		this.label = label;
		this.file = file;
	} 
	
	/**
	 * Loads the thumbnail of the file onto the label.
	 * 
	 * Also shortens names longer than 15 characters.
	 */
	public final void run() {
		int width = 100;
		int height = 100;
		int[] thumbSize = {width, height};
		
		// Any failure while loading or scaling is swallowed and leaves the label unchanged.
		try {
			ImageIcon imageIcon = new ImageIcon(ImageUtil.rotateByExif(
					ImageUtil.loadFittedFull(file, thumbSize), file));
			
			// This is a reference comparison: if the label was given another file while this one
			// loaded, the result is discarded instead of overwriting the newer thumbnail.
			if (file == label.file) // If it's the same file I am supposed to draw
			{
				String fileName = label.file.getName(); // shorten name to avoid exceeding the cell length
				
				// For example, a 20-character name becomes its first 12 characters plus "...", 15
				// in total.
				if (fileName.length() > 15)
					fileName = fileName.substring(0, 12) + "...";
				
				label.setText(fileName);
				label.setIcon(imageIcon);									
			}
			else
				System.out.println(file + " " + label.file);
		}
		catch (Exception e) {}
	}
}
