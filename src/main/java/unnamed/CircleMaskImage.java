/*
 * Builds a 512 by 512 grayscale mask image: a white background with a black circle filling it edge
 * to edge.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public final class CircleMaskImage extends ImageShape {
    public CircleMaskImage() {
        image = new BufferedImage(512, 512, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        // Antialiasing is switched on before fillOval so the circle's rim gets gray levels between
        // black and white.
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.fillOval(0, 0, image.getWidth(), image.getHeight());
        // The same image is also kept as the original, so both fields refer to this one mask.
        originalImage = image;
    }
}
