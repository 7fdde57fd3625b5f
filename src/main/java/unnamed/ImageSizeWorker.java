/*
 * Worker sharing a WordCloud job with others: under the job.words lock it claims the next ordinal
 * from job.progress, then reads that photo's width and height into job.boxes and, for File
 * entries, its EXIF rotation into job.orientations. Unreadable photos and non-positive sizes end
 * up as 0x0.
 */
package unnamed;

import java.io.File;

import javax.swing.JProgressBar;

/**
 * Job that obtains photo dimensions.
 * 
 * @see WordCloud
 */
final class ImageSizeWorker implements Runnable {
	private JProgressBar progressBar;
	private WordCloud job;
	private int limit;
	ImageSizeWorker(final WordCloud job, final int limit, final JProgressBar progressBar) {
		this.job = job;
		this.limit = limit;
		this.progressBar = progressBar;
	}
	
	public final void run() {
		while (true) {
			if (job.cancelled || job.progress >= limit) return;
			final int ordinal, index;
			synchronized (job.words) {
				// Rechecked under the lock because another worker may have cancelled or advanced
				// progress to the limit since the unlocked check.
				if (job.cancelled || job.progress >= limit) return;
				if (progressBar != null) progressBar.setValue(job.progress);
				ordinal = job.progress++;
			}
			index = job.indices[ordinal];
			try {
				final int[] dims = ImageUtil.readDimensions(job.words[index]);
				job.boxes[index][0] = dims[0];
				job.boxes[index][1] = dims[1];
				if (job.words[index] instanceof File) {
					job.orientations[index] = FileSizer.getExifRotation(job.words[index]);
				}
			}
			catch (Exception e) {
				// 打开文件时出现错误.
				// (可能是图片文件已损坏):
				job.boxes[index][0] = 0;
				job.boxes[index][1] = 0;
				job.orientations[index] = 0;
				continue;
			}
			// Invalid dimensions are stored as 0x0
			if (job.boxes[index][0] <= 0 || job.boxes[index][1] <= 0) {
				job.boxes[index][0] = 0;
				job.boxes[index][1] = 0;
			}
		}
	}
}
