package unnamed;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;

/**
 * Loads and scales images from files and the Internet.
 */
public abstract class ImageUtil {

  /**
   * The connection timeout and read timeout in milliseconds for downloading
   * images from the Internet.
   */
  private static int timeoutMillis = 10000;

  /**
   * Loads and scales an image from an <code>java.io.File</code> object or a
   * <code>java.net.URL</code> object, using only pure Java methods. The image
   * is scaled to fit the given size, keeping its aspect ratio.
   * @param src An image source, being a <code>java.io.File</code> object or a
   *          <code>java.net.URL</code> object.
   * @param maxSize An array containing the max width and max height of the
   *          image in pixels, e.g. <code>new int[] {800, 600}</code>
   * @return The loaded image.
   * @throws IOException If any error occurs.
   */
  public static BufferedImage loadFitted(final Object src,
      final int[] maxSize) throws IOException {
    // Defaults are a subsampling of at most 3 and no cap on upscaling.
    return loadFitted(src, maxSize, 3, Double.MAX_VALUE);
  }

  /**
   * Loads and scales an image from an <code>java.io.File</code> object or a
   * <code>java.net.URL</code> object, using only pure Java methods. The image
   * is scaled to fit the given size, keeping its aspect ratio.
   * @param src An image source, being a <code>java.io.File</code> object or a
   *          <code>java.net.URL</code> object.
   * @param maxSize An array containing the max width and max height of the
   *          image in pixels, e.g. <code>new int[] {800, 600}</code>
   * @param maxSub The maximum subsampling (image fast loading) parameter.
   * @param maxScale The maximum scaling factor, relative to the native image
   *          size.
   * @return The loaded image.
   * @throws IOException If any error occurs.
   */
  public static BufferedImage loadFitted(
      final Object src, final int[] maxSize, final int maxSub,
      final double maxScale) throws IOException {
    // Besides File and URL, a String is accepted and opened through openUrlStream with the
    // timeouts. A URL object opens with its own defaults, and any other type throws.
    InputStream input = null;
    ImageInputStream stream = null;
    if (src instanceof File) {
      stream = new FileImageInputStream((File)src);
    } else if (src instanceof String) {
      stream = ImageIO.createImageInputStream(input = openUrlStream((String)src));
    } else if (src instanceof URL) {
      stream = ImageIO.createImageInputStream(input = ((URL)src).openStream());
    } else {
      throw new IOException("Invalid image reference");
    }

    ImageReader reader;
    final Iterator<ImageReader> iter = ImageIO.getImageReaders(stream);
    if (iter.hasNext()) {
      reader = iter.next();
      // The stream is seek-forward-only with metadata ignored, and only image 0 is read.
      reader.setInput(stream, true, true);
    } else {
      throw new IOException("No image reader found");
    }

    final int width = reader.getWidth(0);
    final int height = reader.getHeight(0);

    // Subsampling is the floor of half the larger source-to-target ratio, clamped to 1..maxSub.
    // This keeps the decoded image at least twice the target on the limiting side. For example,
    // 4000x3000 into 800x600 gives 2.5, floored to 2, which decodes 2000x1500.
    final int subsampling = (int)Math.min(Math.max(Math.floor(Math.max((double)width
        / maxSize[0] / 2, (double)height / maxSize[1] / 2)), 1), maxSub);
    final ImageReadParam param = reader.getDefaultReadParam();
    param.setSourceSubsampling(subsampling, subsampling, 0, 0);

    BufferedImage image = reader.read(0, param);
    reader.dispose();
    stream.close();
    // Closing the image stream leaves the stream it wraps open, so that one is closed as well.
    if (input != null) {
      input.close();
    }

    // Color conversion comes before scaling, so resizeImage works on sRGB pixels.
    image = toSrgbImage(image);
    image = fitImage(image, maxSize, maxScale);
    return image;
  }

  /**
   * Loads and scales an image from an <code>java.io.File</code> object or a
   * <code>java.net.URL</code> object, using only pure Java methods. The image
   * is scaled by the given factor.
   * @param src An image source, being a <code>java.io.File</code> object or a
   *          <code>java.net.URL</code> object.
   * @param factor The relative scaling factor.
   * @return The loaded image.
   * @throws IOException If any error occurs.
   */
  public static BufferedImage loadScaled(
      final Object src, final double factor) throws IOException {
    return loadScaled(src, factor, Integer.MAX_VALUE);
  }

  /**
   * Loads and scales an image from an <code>java.io.File</code> object or a
   * <code>java.net.URL</code> object, using only pure Java methods. The image
   * is scaled by the given factor.
   * @param src An image source, being a <code>java.io.File</code> object or a
   *          <code>java.net.URL</code> object.
   * @param factor The relative scaling factor.
   * @param maxSub The maximum subsampling (image fast loading) parameter.
   * @return The loaded image.
   * @throws IOException If any error occurs.
   */
  public static BufferedImage loadScaled(
      final Object src, final double factor, final int maxSub)
      throws IOException {
    InputStream input = null;
    ImageInputStream stream = null;
    if (src instanceof File) {
      stream = new FileImageInputStream((File)src);
    } else if (src instanceof String) {
      stream = ImageIO.createImageInputStream(input = openUrlStream((String)src));
    } else if (src instanceof URL) {
      stream = ImageIO.createImageInputStream(input = ((URL)src).openStream());
    } else {
      throw new IOException("Invalid image reference");
    }

    ImageReader reader;
    final Iterator<ImageReader> iter = ImageIO.getImageReaders(stream);
    if (iter.hasNext()) {
      reader = iter.next();
      reader.setInput(stream, true, true);
    } else {
      throw new IOException("No image reader found");
    }

    final int width = reader.getWidth(0);
    final int height = reader.getHeight(0);

    // Subsampling is half the inverse of the factor, truncated and clamped to 1..maxSub. A factor
    // of 0.1 gives 5, and any factor of 0.5 or more decodes at full size.
    final int subsampling = (int)Math.min(Math.max(1 / factor / 2, 1), maxSub);
    final ImageReadParam param = reader.getDefaultReadParam();
    param.setSourceSubsampling(subsampling, subsampling, 0, 0);

    BufferedImage image = reader.read(0, param);
    reader.dispose();
    stream.close();
    // Closing the image stream leaves the stream it wraps open, so that one is closed as well.
    if (input != null) {
      input.close();
    }

    image = toSrgbImage(image);
    // The target uses the native width and height read before subsampling, so the factor stays
    // relative to the original image.
    image = resizeImage(image, new int[] {(int)Math.round(width * factor),
        (int)Math.round(height * factor)});
    return image;
  }

  /**
   * Loads and scales an image from an <code>java.io.File</code> object or a
   * <code>java.net.URL</code> object, using only pure Java methods. This method
   * is the same as {@link #loadFitted(Object, int[]) loadFitted()} except that
   * this method will not upscale if the image is smaller than the given
   * maximum.
   * @param src An image source, being a <code>java.io.File</code> object or a
   *          <code>java.net.URL</code> object.
   * @param maxSize An array containing the max width and max height of the
   *          image in pixels, e.g. <code>new int[] {800, 600}</code>
   * @return The loaded image.
   * @throws IOException If any error occurs.
   */
  public static BufferedImage loadFittedFull(
      final Object src, final int[] maxSize) throws IOException {
    // A maxScale of 1 forbids upscaling, and subsampling is limited only by the target-ratio rule.
    return loadFitted(src, maxSize, Integer.MAX_VALUE, 1);
  }

  /**
   * Scales the image by the given factor.
   * @param image Image to be scaled.
   * @param factor The relative scaling factor.
   * @return The scaled image, or <code>null</code> if the original image is
   *         null.
   */
  public static BufferedImage scaleImage(
      final BufferedImage image, final double factor) {
    if (image == null) {
      return null;
    }
    return resizeImage(image, new int[] {(int)Math.round(image.getWidth()
        * factor), (int)Math.round(image.getHeight() * factor)});
  }

  /**
   * Scales the image to fit the given size while keeping its aspect ratio.
   * @param image Image to be scaled.
   * @param maxSize An array containing the max width and max height of the
   *          image, e.g. <code>new int[] {800, 600}</code>
   * @return The scaled image, or <code>null</code> if the original image is
   *         null.
   */
  public static BufferedImage fitImage(
      final BufferedImage image, final int[] maxSize) {
    return fitImage(image, maxSize, Double.MAX_VALUE);
  }

  /**
   * Scales the image to fit the given size while keeping its aspect ratio.
   * @param image Image to be scaled.
   * @param maxSize An array containing the max width and max height of the
   *          image, e.g. <code>new int[] {800, 600}</code>
   * @param maxUpscale The maximum upscaling allowed, relative to the original
   *          size of the image.
   * @return The scaled image, or <code>null</code> if the original image is
   *         null.
   */
  public static BufferedImage fitImage(
      final BufferedImage image, final int[] maxSize, final double maxUpscale) {
    if (image == null) {
      return null;
    }
    // The smaller of the two ratios keeps the aspect ratio, then maxUpscale caps it. For example,
    // 1600x900 into 800x600 gives min(0.5, 0.667) = 0.5, which yields 800x450.
    final double scale = Math.min(Math.min((double)maxSize[0]
        / image.getWidth(), (double)maxSize[1] / image.getHeight()), maxUpscale);
    // A scale of exactly 1 returns the same instance, not a copy.
    if (scale == 1) {
      return image;
    }
    return resizeImage(image, new int[] {(int)Math.round(image.getWidth()
        * scale), (int)Math.round(image.getHeight() * scale)});
  }

  /*
   * Scales the given image to the given size, using bicubic filtering if both
   * dimensions grow, and otherwise bilinear filtering in several steps that
   * each shrink the image by at most half.
   */
  private static BufferedImage resizeImage(
      final BufferedImage image, final int[] size) {
    if (image == null) {
      return null;
    }
    if (image.getWidth() == size[0] && image.getHeight() == size[1]) {
      return image;
    }

    // Enlarging happens in one bicubic pass, and only when both sides grow.
    if (image.getWidth() < size[0] && image.getHeight() < size[1]) {
      final BufferedImage scaled;
      // Opaque RGB input stays opaque and every other type gets an alpha channel.
      final int type = image.getType() == BufferedImage.TYPE_INT_RGB ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB;
      scaled = new BufferedImage(size[0], size[1], type);
      final Graphics2D g = scaled.createGraphics();
      g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
          RenderingHints.VALUE_INTERPOLATION_BICUBIC);
      g.drawImage(image, 0, 0, scaled.getWidth(), scaled.getHeight(), null);
      g.dispose();
      return scaled;
    }

    final double factor = Math.min((double)size[0] / image.getWidth(),
        (double)size[1] / image.getHeight());
    // Shrinking is split into equal steps, each with a ratio no smaller than 0.5. A factor of 0.2
    // needs ceil(2.32) = 3 steps of about 0.585 each. A factor of 1 or more, where one side grows
    // and the other stays, takes one step.
    final int steps = Math.max((int)Math.ceil(Math.log(factor) / Math.log(0.5)), 1);
    final double multiplier = Math.pow(factor, 1.0 / steps);

    BufferedImage scaled;
    int nextWidth;
    int nextHeight;
    BufferedImage temp = image;
    for (int i = 0; i < steps; i++) {
      if (i < steps - 1) {
        nextWidth = (int)Math.round(temp.getWidth() * multiplier);
        nextHeight = (int)Math.round(temp.getHeight() * multiplier);
      } else {
        // The last step targets the exact requested size, so rounding in earlier steps does not
        // carry into the result.
        nextWidth = size[0];
        nextHeight = size[1];
      }
      final int type = temp.getType() == BufferedImage.TYPE_INT_RGB ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB;
      scaled = new BufferedImage(nextWidth, nextHeight, type);
      final Graphics2D g = scaled.createGraphics();
      g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
          RenderingHints.VALUE_INTERPOLATION_BILINEAR);
      g.drawImage(temp, 0, 0, nextWidth, nextHeight, null);
      g.dispose();
      temp = scaled;
    }
    return temp;
  }

  /*
   * Transforms the input image into sRGB space if the input image is not in
   * sRGB space.
   */
  private static BufferedImage toSrgbImage(final BufferedImage image) {
    // Non-sRGB images are redrawn into TYPE_INT_ARGB, and drawImage converts their colors; sRGB
    // images pass through unchanged.
    if (!image.getColorModel().getColorSpace().isCS_sRGB()) {
      BufferedImage dest;
      final Graphics2D g2D;
      dest = new BufferedImage(image.getWidth(), image.getHeight(),
          BufferedImage.TYPE_INT_ARGB);
      g2D = dest.createGraphics();
      g2D.drawImage(image, 0, 0, null);
      g2D.dispose();
      return dest;
    }

    return image;
  }

  /**
   * Rotates an image according to the orientation stored in the given file.
   * @param img Image to rotate.
   * @param file The image source holding the orientation.
   * @return The rotated image, or the given image if no rotation is needed.
   * @throws IOException If any error occurs.
   */
  public static BufferedImage rotateByExif(final BufferedImage img, final Object file) throws IOException {
    // The rotation is in degrees. Only 90 or -90 swaps width and height; other values such as 180
    // keep the canvas size.
    int rotation = FileSizer.getExifRotation(file);
    if (rotation != 0) {
      BufferedImage rotated;
      if (rotation == 90 || rotation == -90) {
        rotated = new BufferedImage(img.getHeight(), img.getWidth(), img.getType());
      } else {
        rotated = new BufferedImage(img.getWidth(), img.getHeight(), img.getType());
      }
      final Graphics2D g2d = rotated.createGraphics();
      // Rotating about the new canvas centre, with the source drawn centred on it, maps the source
      // onto the turned canvas.
      g2d.rotate(rotation * Math.PI / 180,
          rotated.getWidth() / 2.0, rotated.getHeight() / 2.0);
      g2d.drawImage(img, (int)Math.round(rotated.getWidth() / 2.0 - img.getWidth() / 2.0),
          (int)Math.round(rotated.getHeight() / 2.0 - img.getHeight() / 2.0), null);
      g2d.dispose();
      return rotated;
    } else {
      return img;
    }
  }
  
  
  /** 
   * Rotates an image by the given angle around the center of the image. 
   * @param img Image to rotate.
   * @param angle Rotation angle counterclockwise in radian. 
   * @return The rotated image. 
   */
  public static BufferedImage rotateImage(final BufferedImage img, final double angle) {
    final double w2 = img.getWidth() / 2.0;
    final double h2 = img.getHeight() / 2.0;
    final double cosT = Math.cos(angle);
    final double sinT = Math.sin(angle);
    // These are the half-extents of the rotated bounding box, rounded up and doubled so the canvas
    // is even and centred. At angle 0, a 101x50 image gets a 102x50 canvas.
    final int newW2 = (int)Math.ceil(Math.max(Math.abs(w2 * cosT - h2 * sinT), 
        Math.abs(w2 * cosT + h2 * sinT)));
    final int newH2 = (int)Math.ceil(Math.max(Math.abs(w2 * sinT + h2 * cosT), 
        Math.abs(w2 * sinT - h2 * cosT)));
    // img.getType() must not be TYPE_CUSTOM, which this BufferedImage constructor rejects.
    final BufferedImage rotated = new BufferedImage( 
        newW2 << 1, newH2 << 1, img.getType()); 
    final Graphics2D g2d = rotated.createGraphics();
    g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
        RenderingHints.VALUE_INTERPOLATION_BILINEAR);
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
        RenderingHints.VALUE_ANTIALIAS_ON);
    // The angle is negated because a positive Graphics2D rotation turns clockwise on screen, while
    // the parameter is counterclockwise.
    g2d.rotate(-angle, rotated.getWidth() / 2.0, rotated.getHeight() / 2.0); 
    g2d.drawImage(img, (int)Math.round(rotated.getWidth() / 2.0 - img.getWidth() / 2.0), 
        (int)Math.round(rotated.getHeight() / 2.0 - img.getHeight() / 2.0), null);
    return rotated; 
  }

  /**
   * Reads the dimensions of an image from an <code>java.io.File</code> object or
   * a <code>java.net.URL</code> object without loading the image.
   * @param src An image source, being a <code>java.io.File</code> object or a
   *          <code>java.net.URL</code> object.
   * @return The dimensions of the image in an array containing the width and
   *         height of the image in pixels.
   * @throws IOException If any error occurs.
   */
  public static int[] readDimensions(final Object src) throws IOException {
    InputStream input = null;
    ImageInputStream stream = null;
    if (src instanceof File) {
      stream = new FileImageInputStream((File)src);
    } else if (src instanceof String) {
      stream = ImageIO.createImageInputStream(input = openUrlStream((String)src));
    } else if (src instanceof URL) {
      stream = ImageIO.createImageInputStream(input = ((URL)src).openStream());
    } else {
      throw new IOException("Invalid image reference");
    }

    ImageReader reader;
    final Iterator<ImageReader> iter = ImageIO.getImageReaders(stream);
    if (iter.hasNext()) {
      reader = iter.next();
      reader.setInput(stream, true, true);
    } else {
      throw new IOException("No image reader found");
    }

    // No pixels are read here, only the reported width and height of image 0.
    final int[] size = new int[2];
    size[0] = reader.getWidth(0);
    size[1] = reader.getHeight(0);
    reader.dispose();
    stream.close();
    // Closing the image stream leaves the stream it wraps open, so that one is closed as well.
    if (input != null) {
      input.close();
    }
    return size;
  }

  /**
   * Reads the dimensions of an image, swapping width and height if the image
   * is stored rotated by 90 degrees.
   */
  public static int[] readOrientedDimensions(final Object src) throws IOException {
    final int[] size = readDimensions(src);
    final int rotation = FileSizer.getExifRotation(src);
    // An orientation of 90 or -90 swaps width and height, so the size matches the output of
    // rotateByExif.
    if (rotation == 90 || rotation == -90) {
      final int temp = size[0];
      size[0] = size[1];
      size[1] = temp;
    }
    return size;
  }

  protected static InputStream openUrlStream(final String urlStr)
      throws IOException {
    try {
      // Any failure, including a malformed URI, becomes an IOException carrying only its text; the
      // cause is not attached.
      final HttpURLConnection connection = (HttpURLConnection)new URI(urlStr)
          .toURL().openConnection();
      connection
          .setRequestProperty(
              "User-Agent",
              "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; rv:1.9.1.5) "
                  + "Gecko/20091102 Firefox/3.5.5"); // set user-agent to firefox
      connection.setConnectTimeout(timeoutMillis);
      connection.setReadTimeout(timeoutMillis);
      return connection.getInputStream();
    } catch (final Exception e) {
      throw new IOException(e.toString());
    }
  }

  /**
   * Finds all images at the specified webpages.
   * @param urlStrs Strings of the URLs of the web pages.
   * @return An array in which the first array element (0) is a list of links to
   *         the matched images, and the second array element (1) is a list of
   *         the respective links for these images: the target of the anchor
   *         element (a href) wrapping the image, or else the image link itself.
   */
  public static ArrayList<String>[] findImageUrls(final String[] urlStrs) {
    return collectImageUrls(urlStrs);
  }

  /*
   * Finds all images starting at certain URLs.
   */
  @SuppressWarnings("unchecked")
  private static ArrayList<String>[] collectImageUrls(final String[] urlStrs) {
    final ArrayList<String>[] bothLists = new ArrayList[2];
    bothLists[0] = new ArrayList<String>();
    bothLists[1] = new ArrayList<String>();

    // loop over all links
    examinePages: for (int i = 0; i < urlStrs.length; i++) {
      // parse URL and download requested file. If not HTML, add it when it is an image
      String hrefUrl;
      try {
        hrefUrl = urlStrs[i];
        if (!hrefUrl.matches("(?i)^(ftp|http|https|file):.*")) {
          hrefUrl = "http://" + hrefUrl;
        }
        final URL url = new URL(hrefUrl);
        // ftp: and file: connections are not HttpURLConnection, so this cast throws and the catch
        // below skips the entry.
        final HttpURLConnection connection = (HttpURLConnection)url
            .openConnection();
        connection
            .setRequestProperty(
                "User-Agent",
                "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; rv:1.9.1.5) "
                    + "Gecko/20091102 Firefox/3.5.5"); // set user-agent to firefox
        connection.setConnectTimeout(timeoutMillis);
        connection.setReadTimeout(timeoutMillis);

        // A missing content type is null, which throws on the next line and skips the entry.
        final String contentType = connection.getContentType();
        // A non-HTML response is kept only if its type starts with image, and it then serves as
        // both the image and its own link.
        if (!contentType.startsWith("text/html")) {
          if (contentType.startsWith("image")) {
            bothLists[0].add(hrefUrl);
            bothLists[1].add(hrefUrl);
          }
          connection.disconnect();
          continue examinePages;
        }

        final InputStream input = connection.getInputStream();
        final String pageSrc = readAll(input);

        // Group 1 is an anchor href wrapping the img with only whitespace between them, and group
        // 2 is the img src. [^<>] keeps each match inside one tag.
        final String patternStr = "(?:<a[^<>]*?href\\s*?=\\s*?['\"]([^<>]*?)"
            + "['\"][^<>]*?>\\s*?)?<img[^<>]*?src\\s*?=\\s*?['\"]([^<>]*?)['\"]"
            + "[^<>]*?>";
        final Pattern ptn = Pattern.compile(patternStr, Pattern.CASE_INSENSITIVE);
        final Matcher m = ptn.matcher(pageSrc);
        while (m.find()) {
          String found = m.group(2);
          String link = m.group(1);
          // Relative values are resolved against the page URL, and a malformed one is kept as
          // written.
          try {
            found = new URL(url, m.group(2)).toString();
          } catch (final MalformedURLException e) {
          }
          if (link == null) {
            link = found;
          } else {
            try {
              link = new URL(url, link).toString();
            } catch (final MalformedURLException e) {
            }
          }
          // The two lists stay index-aligned, and a repeated image URL keeps its first link.
          if (!bothLists[0].contains(found)) {
            bothLists[0].add(found);
            bothLists[1].add(link);
          }
        }

        // URL-matching block
        final String patternStr2 = "(?i)"
            + "((ftp|http|https|file):"
            + "(([A-Za-z0-9$_.+!*(),;/?:@&~=-])|%[A-Fa-f0-9]{2})"
            + "{2,}(#([a-zA-Z0-9][a-zA-Z0-9$_.+!*(),;/?:@&~=%-]*))?"
            + "([A-Za-z0-9$_+!*();/?:~-]))"
            + "[.](jpeg|jpg|jpe|png|gif|bmp|tiff)";
        // This second pass finds bare absolute image URLs anywhere in the page text. Each becomes
        // its own link, and ones already found are skipped.
        final Pattern ptn2 = Pattern.compile(patternStr2);
        final Matcher m2 = ptn2.matcher(pageSrc);
        while (m2.find()) {
          final String found = m2.group();
          if (!bothLists[0].contains(found)) {
            bothLists[0].add(found);
            bothLists[1].add(found);
          }
        } // end of URL-matching block
      }
      // skip link if badly formed
      catch (final Exception e) {
      }
    } // end examine pages
    // A page that fails partway keeps the entries it already added, and both lists always have
    // equal length.
    return bothLists;
  }

  private static String readAll(final InputStream is) throws IOException {
    final byte[] buffer = new byte[1024];
    int read;
    final ByteArrayOutputStream result = new ByteArrayOutputStream();
    try {
      while (true) {
        // A read timeout ends the read with its SocketTimeoutException, as any other IOException
        // does, and the stream is closed either way.
        read = is.read(buffer);
        if (read == -1) {
          break;
        }
        result.write(buffer, 0, read);
      }
    } finally {
      is.close();
    }
    // Decoded once, so a character split between two reads stays whole.
    return result.toString("UTF8");
  }

}
