package unnamed;

import java.awt.image.BufferedImage;

/**
 * One rendered photo handed from an ImageLoadWorker to WordCloud.render, ordered by its ordinal.
 */
final class LayoutResult implements Comparable
{
	final int index;
	final BufferedImage image;
	
	
	LayoutResult(int index, BufferedImage image)
	{
		this.index = index;
		this.image = image;
	}
	
	
	public final int compareTo(Object other)
	{
		return Integer.compare(index, ((LayoutResult) other).index);
	}
}
