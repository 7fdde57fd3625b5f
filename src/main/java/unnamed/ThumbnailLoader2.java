package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.ImageIcon;

/**
 * Background worker that fills gui.imageList with thumbnails of at most 100x100 for shapeList
 * entries, claiming one entry per pass. It never exits.
 */
final class ThumbnailLoader2 implements Runnable
{
	private int index;
        private ParallelWorkerStarter owner;
	
	
        ThumbnailLoader2(ParallelWorkerStarter owner, int index)
	{
                this.owner = owner;
		this.index = index;
	}
	
	
	public final void run()
	{
		int thumbnailSize = 100;
		int[] box = new int[] { thumbnailSize, thumbnailSize };
		Object nextJob;
		
		while (true)
		{
			// Wait until loading is enabled, an unloaded image is queued and
			// this worker is within the allowed number of workers.
			synchronized (owner.gui.shapeList)
			{
				// Sleeps while busyCursorEnabled is false, every entry is already claimed, or
				// index is at or above shapeLimit. A notify on shapeList is needed to wake it,
				// after which all three are rechecked.
				if (!owner.gui.busyCursorEnabled || owner.gui.shapeList.size() <= owner.gui.imageCount || index >= owner.gui.shapeLimit)
				{
					try
					{
						synchronized (owner.gui.shapeList)
						{
							owner.gui.shapeList.wait();
						}
					}
					catch (InterruptedException e)
					{
						// No operation.
					}
					
					continue;
				}
				else
				{
					// Reading and incrementing imageCount under the lock gives each entry to
					// exactly one worker.
					nextJob = owner.gui.shapeList.get(owner.gui.imageCount++);
				}
			}
			
			ImageIcon nextIcon;
			try
			{
				// Loading runs outside the lock, so other workers and the GUI are not blocked
				// meanwhile.
				BufferedImage coloured = ImageUtil.loadFittedFull(nextJob, box);
				if (nextJob instanceof File)
				{
					coloured = ImageUtil.rotateByExif(coloured, nextJob);
				}
				nextIcon = new ImageIcon(coloured);
			}
			catch (Exception e)
			{
				// A failed load leaves the entry's existing icon in imageList.
				nextIcon = null;
				e.printStackTrace();
			}
			
			if (nextIcon != null)
			{
				synchronized (owner.gui.shapeList)
				{
					// The list may change during loading, so the entry is found again. A result of
					// -1 means it was removed, and the thumbnail is dropped.
					int shapeIndex = owner.gui.shapeList.indexOf(nextJob);
					if (shapeIndex != -1)
					{
						// Angles are in degrees, with null meaning 0; 90 becomes π/2 radians.
						int shapeAngle = (owner.gui.selectionList.get(shapeIndex) != null) ? (Integer) owner.gui.selectionList.get(shapeIndex) : 0;
						if (shapeAngle != 0)
						{
							nextIcon = new ImageIcon(ImageUtil.rotateImage((BufferedImage) nextIcon.getImage(), shapeAngle * Math.PI / 180.0));
						}
						owner.gui.imageList.set(shapeIndex, nextIcon);
						
						// The preview is refreshed only for the first or the selected entry.
						if (shapeIndex == 0 || shapeIndex == ShapeCollageGUI.getPhotoList(owner.gui).getSelectedIndex())
						{
							ShapeCollageGUI.invokeUpdateShapePreview(owner.gui);
						}
					}
				}
				
				ShapeCollageGUI.getPhotoList(owner.gui).repaint();
			}
		}
	}
}
