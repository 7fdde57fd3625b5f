/*
 * Builds a fixed grayscale mask for a collage shape and stores it as both image and originalImage,
 * fields inherited from ImageShape. The mask is a white background with a black square that has
 * half-ellipses on its top and right sides, all drawn after a rotation of -π/4 about the image
 * centre. The constants make the rotated shape span about 510 pixels.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public final class CollageShapeImage extends ImageShape
{
        public CollageShapeImage()
        {
                double aspectRatio = 1.2;
                double theta = Math.atan(aspectRatio);
                double beta = Math.atan(aspectRatio * Math.tan(theta));
                double rhombusLength = Math.sqrt(aspectRatio*aspectRatio*Math.sin(theta)*Math.sin(theta) + Math.cos(theta)*Math.cos(theta));
                double finalShapeSize = 510;
                // Chooses the square's side so that its half-diagonal plus the rotated rhombus
                // reach equals finalShapeSize. With aspectRatio 1.2, rhombusLength is about 1.1224
                // and cos(beta-π/4) is about 0.9841, so 510 / 1.8117 ≈ 281.5, which rounds to 282;
                // circleDistance then comes to about 56.
                int squareLength = (int) Math.round(finalShapeSize / ((Math.sqrt(2)/2.0) + rhombusLength * Math.cos(beta-0.25*Math.PI)));
                double circleDistance = squareLength/2.0 * (rhombusLength * Math.sin(0.75*Math.PI-beta) - Math.sqrt(2)/2.0);
                
                // The extra 2 pixels pad each dimension against rounding. For a square of 282,
                // this gives an image of 513 by 457.
                int imageWidth = (int) Math.round(squareLength * Math.sqrt(2) + 2*circleDistance) + 2;
                int imageHeight = (int) Math.round(squareLength * Math.sqrt(2) + circleDistance) + 2;
                image = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_BYTE_GRAY);
                Graphics2D graphics = image.createGraphics();
                graphics.setColor(Color.WHITE);
                graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
                graphics.setColor(Color.BLACK);
                graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                graphics.rotate(-0.25*Math.PI, image.getWidth()/2.0, image.getHeight()/2.0);
                
                int squareLeft = (int) Math.round(image.getWidth()/2.0 - squareLength/2.0 - Math.sqrt(2)/2.0 * circleDistance/2.0);
                int squareTop = (int) Math.round(image.getHeight()/2.0 - squareLength/2.0 + Math.sqrt(2)/2.0 * circleDistance/2.0);
                graphics.fillRect(squareLeft, squareTop, squareLength, squareLength);
                // Draws the upper half (0 to 180 degrees) of an ellipse 1.2 times as tall as the
                // square, centred on the square's top edge; the +1 sets the flat edge one pixel
                // inside the square.
                graphics.fillArc(squareLeft, (int) Math.round(squareTop-squareLength*aspectRatio/2.0) + 1, squareLength, (int) Math.round(squareLength * aspectRatio), 0, 180);
                // Draws the right half (-90 to 90 degrees) of an ellipse 1.2 times as wide as the
                // square, centred on the right edge; the -1 pushes it one pixel into the square.
                graphics.fillArc((int) Math.round(squareLeft+2*squareLength/2.0-squareLength*aspectRatio/2.0) - 1, squareTop, (int) Math.round(squareLength * aspectRatio), squareLength, -90, 180);
                
                originalImage = image;
        }
}
