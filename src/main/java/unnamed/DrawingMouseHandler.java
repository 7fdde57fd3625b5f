/*
 * Turns mouse input on a DrawingCanvas into freehand strokes and keeps the canvas preview
 * following the pointer. A press first grows the backing image to the component's size if needed
 * and then draws a dot. Drags join the last recorded point to the new one, while moves only shift
 * the preview. The canvas's lastX and lastY are shared by these handlers, so each drag segment
 * starts where the previous press, drag or move left them.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.event.MouseInputAdapter;

final class DrawingMouseHandler extends MouseInputAdapter
{
        private DrawingCanvas canvas;
        
        
        DrawingMouseHandler(DrawingCanvas canvas)
        {
                this.canvas = canvas;
        }
        
        
        @Override
        public final void mousePressed(MouseEvent e)
        {
                // Growing happens only on a press. For example, a 400 by 300 image in a 500 by 300
                // canvas is replaced by a 500 by 300 ARGB image; a canvas smaller than the image
                // never shrinks it.
                if (canvas.image.getWidth() < canvas.getWidth() ||
                    canvas.image.getHeight() < canvas.getHeight())
                {
                        BufferedImage image = new BufferedImage(
                                        Math.max(canvas.image.getWidth(), canvas.getWidth()),
                                        Math.max(canvas.image.getHeight(), canvas.getHeight()),
                                        BufferedImage.TYPE_INT_ARGB);
                        // canvas.graphics is switched to the new image so the stroke below and
                        // later drags land on it.
                        canvas.graphics = image.createGraphics();
                        
                        // The whole new image is filled white and the old image is drawn at the
                        // origin, so existing strokes keep their coordinates and added area stays
                        // white.
                        canvas.graphics.setPaint(Color.WHITE);
                        canvas.graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
                        canvas.graphics.drawImage(canvas.image, 0, 0, null);
                        
                        canvas.image = image;
                        
                        // These calls come after image is reassigned, so they act on the enlarged
                        // image.
                        canvas.refreshGraphics();
                        canvas.updateBounds();
                }
                
                // A zero-length line marks one point, so a click with no drag still leaves a mark.
                canvas.graphics.drawLine(e.getX(), e.getY(), e.getX(), e.getY());
                
                canvas.lastX = e.getX();
                canvas.lastY = e.getY();
                
                canvas.repaint();
        }
        
        
        @Override
        public final void mouseDragged(MouseEvent e)
        {
                int x = e.getX();
                int y = e.getY();
                
                // An event at the same point as the last one is skipped, which avoids drawing and
                // repainting for nothing.
                if (canvas.lastX != x || canvas.lastY != y)
                {
                        canvas.preview.updatePosition(e.getX(), e.getY());
                        canvas.graphics.drawLine(canvas.lastX, canvas.lastY, x, y);
                        
                        canvas.lastX = x;
                        canvas.lastY = y;
                        canvas.repaint();
                }
        }
        
        
        @Override
        public final void mouseMoved(MouseEvent e)
        {
                int x = e.getX();
                int y = e.getY();
                
                if (canvas.lastX != x || canvas.lastY != y)
                {
                        canvas.preview.updatePosition(e.getX(), e.getY());
                        
                        canvas.lastX = x;
                        canvas.lastY = y;
                        canvas.repaint();
                }
        }
        
        
        @Override
        public final void mouseEntered(MouseEvent e)
        {
                // The preview is shown on entry and hidden on exit; each handler repaints so the
                // change appears at once.
                canvas.preview.setVisible(true);
                canvas.preview.updatePosition(e.getX(), e.getY());
                canvas.repaint();
        }
        
        
        @Override
        public final void mouseExited(MouseEvent e)
        {
                canvas.preview.setVisible(false);
                canvas.repaint();
        }
}
