/*
 * Renders a string as black glyphs on a white grayscale image at referenceFontSize points, laid
 * out in a row or a column, and fits that image to a canvas through the inherited ImageShape
 * logic. The constructor renders once. evaluate and setCanvasSize then treat a non-positive
 * size[1] as meaning size[0] is a font size, and scale the image by size[0] / referenceFontSize.
 * Empty or ink-less text becomes a 10x10 white image and sets the blank flag.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

public final class TextImage extends ImageShape
{
    private String text;
    /**
     * Static and public, so a change affects every instance: images already rendered keep their
     * old scale, while evaluate and setCanvasSize read the new value.
     */
    public static float referenceFontSize = 400;
    private double spacing;
    private boolean vertical;
    private Font font;
    private boolean blank = false;

    public TextImage(String text, double spacing, boolean vertical, Font font)
    {
        this.text = text;
        this.spacing = spacing;
        this.vertical = vertical;
        this.font = font;
        if (font == null)
        {
            // A null font falls back to the default font of a fresh Graphics2D.
            BufferedImage dummyImage = new BufferedImage(10, 10, BufferedImage.TYPE_BYTE_GRAY);
            Graphics2D g = dummyImage.createGraphics();
            this.font = g.getFont();
        }
        image = null;
        renderText();
    }

    @Override
    public final double evaluate(int[] size, double[] dims, int numShapes, double spacing)
    {
        // With size[1] <= 0, a render of 800x300 asked for at size[0] = 100 becomes 200x75.
        if (size[1] <= 0)
            size = new int[] { Math.round(image.getWidth() * size[0] / referenceFontSize), Math.round(image.getHeight() * size[0] / referenceFontSize) };
        // Zero dims or numShapes 0 score a flat 1.
        if (numShapes == 0 || dims[0] == 0 || dims[1] == 0)
            return 1;
        // A single shape scores how often dims fits along the tighter axis, e.g. 200x75 against
        // 50x50 gives min(4, 1.5) = 1.5.
        if (numShapes == 1)
            return Math.min(size[0] / dims[0], size[1] / dims[1]);
        return super.evaluate(size, dims, numShapes, spacing);
    }

    @Override
    public final void setCanvasSize(int[] size, double[] dims)
    {
        if (dims[0] == 0 || dims[1] == 0)
        {
            this.canvasSize = size;
            return;
        }

        if (size[1] <= 0)
        {
            int[] processedSize = new int[] { Math.round(image.getWidth() * size[0] / referenceFontSize), Math.round(image.getHeight() * size[0] / referenceFontSize) };
            // Half of dims is added as a margin on each side, so the canvas grows by one full dims
            // in each direction.
            offset = new int[] { (int)Math.round(dims[0] / 2), (int)Math.round(dims[1] / 2) };
            size = new int[] { processedSize[0] + 2 * offset[0], processedSize[1] + 2 * offset[1] };
        }
        super.setCanvasSize(size, dims);
    }

    private void renderText()
    {
        if (text.length() == 0)
        {
            createBlankImage();
            return;
        }

        Font scaledFont = font.deriveFont(referenceFontSize);
        Rectangle2D spaceBounds = measureText(scaledFont,"-");
        // The gap is spacing times the hyphen's ink width, e.g. 0.5 with a 120-pixel hyphen gives
        // 60.
        int space = (int)Math.round(spaceBounds.getWidth() * spacing); // determine space in points
        Rectangle2D overallBounds = measureText(scaledFont,this.text);

        Graphics2D g;
        FontRenderContext frc;
        BufferedImage dummyImage = new BufferedImage(10, 10, BufferedImage.TYPE_BYTE_GRAY);
        g = dummyImage.createGraphics();
        g.setFont(scaledFont);
        // prepare graphics
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        frc = g.getFontRenderContext();
        // prepare bounding boxes of each character
        Rectangle2D[] chars = new Rectangle2D[text.length()];
        // Per-glyph visual bounds are relative to each glyph's origin, so their x and y are needed
        // to place the ink exactly.
        for (int i = 0; i < text.length(); i++)
            chars[i] = (new TextLayout(text.charAt(i) + "", scaledFont, frc)).getBounds();

        // determine the image size
        int width, height;
        if (!vertical)
        {
            width = 0;
            // Compound += on an int truncates each glyph width, as the drawing loop does, so
            // layout and drawing stay in step.
            for (int i = 0; i < text.length(); i++)
                width += chars[i].getWidth();
            width += space * (text.length() - 1);
            // Height comes from the whole string's bounds, so all glyphs share one baseline.
            height = (int)Math.ceil(overallBounds.getHeight());
        }
        else
        {
            width = 0;
            height = 0;
            for (int i = 0; i < text.length(); i++)
            {
                height += chars[i].getHeight();
                width = (int)Math.max(width, chars[i].getWidth());
            }
            height += space * (text.length() - 1);
        }
        // A BufferedImage cannot have a zero size, so text without ink also becomes the blank
        // image.
        if (width == 0 || height == 0)
        {
            createBlankImage();
            return;
        }
        image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);

        g = image.createGraphics();
        g.setPaint(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setPaint(Color.BLACK);
        g.setFont(scaledFont);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        int offset;
        float y;

        if (!vertical)
        {
            offset = 0;
            y = (float)overallBounds.getY();
            for (int i = 0; i < text.length(); i++)
            {
                // Subtracting the glyph's x bound puts its leftmost ink at offset, and -y places
                // the baseline so the tallest ink touches the top edge.
                g.drawString(text.charAt(i) + "", (float)(offset - chars[i].getX()), -y);
                offset += chars[i].getWidth() + space;
            }

        }
        else
        {
            offset = 0;
            for (int i = 0; i < text.length(); i++)
            {
                // Each glyph is centered across the column, with its top ink edge at offset.
                g.drawString(
                    text.charAt(i) + "",
                    (float)(-chars[i].getX() + image.getWidth() / 2.0 - chars[i].getWidth() / 2.0),
                    (float)(offset - chars[i].getY()));
                offset += chars[i].getHeight() + space;
            }
        }
        g.dispose();
    }

    protected static Rectangle2D measureText(Font font, String text)
    {
        BufferedImage dummyImage = new BufferedImage(10, 10, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = dummyImage.createGraphics();
        g.setFont(font);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        FontRenderContext frc = g.getFontRenderContext();
        // Bounds are relative to the baseline origin, so Y is negative for ink above the baseline.
        return (new TextLayout(text, font, frc)).getBounds();
    }

    private void createBlankImage()
    {
        image = new BufferedImage(10, 10, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = image.createGraphics();
        g.setPaint(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        blank = true;
    }

    public final boolean isBlank()
    {
        return blank;
    }

    /**
     * We override the default equals() method to compare TextImages.
     */
    @Override
    public final boolean equals(Object obj)
    {
        // Compares text, font by reference, spacing and vertical, so two distinct but identical
        // Font objects are unequal.
        if (!(obj instanceof TextImage))
            return false;
        TextImage other = (TextImage)obj;
        if (text.equals(other.text) && referenceFontSize == referenceFontSize && font == other.font
            && spacing == other.spacing && vertical == other.vertical)
            return true;
        return false;
    }

    /**
     * Equal TextImages have the same text, so it alone gives their hash code.
     */
    @Override
    public final int hashCode()
    {
        return text.hashCode();
    }
}
