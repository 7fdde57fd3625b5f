/*
 * Keeps an off-screen image that brush strokes are painted into, and paints it onto the panel with
 * a grey circle at the pointer showing the brush size. One Graphics2D on the current image carries
 * the brush colour, round stroke and antialiasing, so refreshGraphics must run whenever the brush
 * or image changes. The mouse handler made in the constructor receives both press and motion
 * events.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * The custom shape: black ink drawn on a white image with a round brush.
 */
@SuppressWarnings("serial")
public final class DrawingCanvas extends JPanel
{
	BufferedImage image;
	/**
	 * Drawing context of the current image; it is replaced along with the image and holds the
	 * brush settings between strokes.
	 */
	Graphics2D graphics;
	int lastX, lastY;
	final BrushPreview preview = new BrushPreview();
	private Color brushColor = Color.BLACK;
	private int brushSize = 20;
	
	
	public DrawingCanvas()
	{
		// The white fill runs before refreshGraphics because refreshGraphics sets the paint to the
		// brush colour.
		image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_ARGB);
		graphics = image.createGraphics();
		graphics.setPaint(Color.WHITE);
		graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
		refreshGraphics();
		updateBounds();
		DrawingMouseHandler handler = new DrawingMouseHandler(this);
		addMouseListener(handler);
		addMouseMotionListener(handler);
	}
	
	
	public final void setBrush(Color color, int size)
	{
		brushColor = color;
		brushSize = size;
		refreshGraphics();
		repaint();
	}
	
	
	/**
	 * Replaces the drawing, keeping the brush.
	 */
	public final void setImage(BufferedImage image)
	{
		this.image = image;
		// A new Graphics2D starts with default paint and stroke, so the brush is applied to it
		// again next.
		graphics = image.createGraphics();
		refreshGraphics();
		updateBounds();
		repaint();
	}
	
	
	public final void refreshGraphics()
	{
		graphics.setPaint(brushColor);
		graphics.setStroke(new BasicStroke(brushSize, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	}
	
	
	public final void updateBounds()
	{
		setPreferredSize(new Dimension(image.getWidth(), image.getHeight()));
		// Revalidating lets the enclosing layout pick up the new preferred size.
		revalidate();
	}
	
	
	public final BufferedImage copyDrawing()
	{
		// The copy has the same size and pixel type, so edits to the canvas afterwards do not
		// reach it.
		BufferedImage copy = new BufferedImage(image.getWidth(), image.getHeight(), image.getType());
		Graphics2D g = copy.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return copy;
	}
	
	
	@Override
	protected final void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		g.drawImage(image, 0, 0, null);
		if (preview.visible)
		{
			g.setColor(Color.GRAY);
			// The outline is centred on the pointer: with size 20 at (50, 50) it spans (40, 40) to
			// (60, 60).
			g.drawOval(preview.x - brushSize / 2, preview.y - brushSize / 2, brushSize, brushSize);
		}
	}
	
	
	/**
	 * The brush outline that follows the pointer.
	 */
	static final class BrushPreview
	{
		int x, y;
		boolean visible;
		
		
		/**
		 * Only records the point; the canvas shows it after its next repaint.
		 */
		final void updatePosition(int x, int y)
		{
			this.x = x;
			this.y = y;
		}
		
		
		final void setVisible(boolean visible)
		{
			this.visible = visible;
		}
	}
}
