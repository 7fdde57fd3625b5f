package unnamed;

import java.io.File;

import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.exif.ExifIFD0Directory;

/**
 * Reads the EXIF orientation of a photo file.
 */
public abstract class FileSizer
{
	/**
	 * @return Degrees to turn the stored pixels clockwise so the photo shows upright: 180, 90 or
	 *         -90, and 0 for any other orientation, a source that is not a File or a read error.
	 */
	public static int getExifRotation(Object src)
	{
		if (!(src instanceof File))
			return 0;
		try
		{
			ExifIFD0Directory exif = ImageMetadataReader.readMetadata((File) src).getFirstDirectoryOfType(ExifIFD0Directory.class);
			if (exif == null || !exif.containsTag(ExifIFD0Directory.TAG_ORIENTATION))
				return 0;
			switch (exif.getInt(ExifIFD0Directory.TAG_ORIENTATION))
			{
				case 3: return 180;
				case 6: return 90;
				case 8: return -90;
				default: return 0;
			}
		}
		catch (Exception e)
		{
			return 0;
		}
	}
}
