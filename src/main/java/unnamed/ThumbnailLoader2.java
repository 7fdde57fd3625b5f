package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.ImageIcon;

/**
 * Background worker that fills gui.thumbnails with icons of at most 100x100 for gui.photos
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
			synchronized (owner.gui.photos)
			{
				// Sleeps while loadThumbnails is false, every entry is already claimed, or
				// index is at or above workerLimit. A notify on photos is needed to wake it,
				// after which all three are rechecked.
				if (!owner.gui.loadThumbnails || owner.gui.photos.size() <= owner.gui.thumbnailsClaimed || index >= owner.gui.workerLimit)
				{
					try
					{
						synchronized (owner.gui.photos)
						{
							owner.gui.photos.wait();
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
					// Reading and incrementing thumbnailsClaimed under the lock gives each entry to
					// exactly one worker.
					nextJob = owner.gui.photos.get(owner.gui.thumbnailsClaimed++);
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
				// A failed load leaves the entry's existing icon in thumbnails.
				nextIcon = null;
				e.printStackTrace();
			}
			
			if (nextIcon != null)
			{
				synchronized (owner.gui.photos)
				{
					// The list may change during loading, so the entry is found again. A result of
					// -1 means it was removed, and the thumbnail is dropped.
					int photoIndex = owner.gui.photos.indexOf(nextJob);
					if (photoIndex != -1)
					{
						// Angles are in degrees, with null meaning 0; 90 becomes π/2 radians.
						int rotation = (owner.gui.rotations.get(photoIndex) != null) ? (Integer) owner.gui.rotations.get(photoIndex) : 0;
						if (rotation != 0)
						{
							nextIcon = new ImageIcon(ImageUtil.rotateImage((BufferedImage) nextIcon.getImage(), rotation * Math.PI / 180.0));
						}
						owner.gui.thumbnails.set(photoIndex, nextIcon);
						
						// The preview is refreshed only for the first or the selected entry.
						if (photoIndex == 0 || photoIndex == ShapeCollageGUI.getPhotoList(owner.gui).getSelectedIndex())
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
