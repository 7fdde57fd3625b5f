/*
 * One of several workers on a shared WordCloud job: each claims the next draw-order position,
 * loads and rotates that photo if it was placed, and adds the image (or null) with its ordinal to
 * job.results, which is also the lock and wait/notify monitor.
 */
package unnamed;

import java.awt.image.BufferedImage;

/**
 * Job that loads rotated photos.
 * 
 * @see WordCloud
 */
final class ImageLoadWorker implements Runnable {
	private WordCloud job;
	private int threadIndex;
	ImageLoadWorker(final WordCloud job, final int threadIndex) {
		this.job = job;
		this.threadIndex = threadIndex;
	}
	
	public final void run() {
		try {
			while (true) {
				if (job.cancelled || job.failure != null) return;
				final int ordinal, index;
				synchronized (job.results) {
					// Stops once every position is claimed; otherwise claims only while
					// threadIndex is below workerCount and results holds fewer than workerCount
					// entries, else waits and rechecks.
					if (job.nextIndex >= job.positions.length) return;
					else if (threadIndex < job.workerCount && job.results.size() < job.workerCount) {
						ordinal = job.nextIndex++;
						index = job.drawOrder[ordinal];
					}
					else {
						try {
							job.results.wait();
						}
						catch (InterruptedException e) { /* ignore */ }
						continue;
					}
				}
				BufferedImage img;
				final int photoIndex = job.indices[index];
				// If the photo was actually placed
				if (job.placed[index]) {
					try {
						final BufferedImage normal;
						if (job.scaleToMax) normal = ImageUtil.loadFitted(job.words[photoIndex], new int[] { job.fontSize, job.fontSize });
						else normal = ImageUtil.loadScaled(job.words[photoIndex], job.sizeRatio, 3);
						img = job.rotateImage(normal, job.angles[index]);
					}
					catch (Exception e) {
						// 在加载或缩放照片时出现错误
						// (可能是图片文件已损坏):
						img = null;
					}
				}
				else {
					img = null;
				}
				synchronized (job.results) {
					job.results.add(new LayoutResult(ordinal, img));
					job.results.notifyAll();
				}
			}
		}
		catch (OutOfMemoryError e) {
			// 出现Out of Memory错误.
			synchronized (job.results) {
				// Records the error and wakes waiting threads so they see failure and return.
				job.failure = e;
				job.results.notifyAll();
			}
		}
	}
}
