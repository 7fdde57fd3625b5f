/*
 * Paints a one-pixel rounded outline in a darkened copy of the component's background colour and
 * reserves one pixel of inset on every side to match.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.border.AbstractBorder;

/**
 * Used for drawing a shaded, rounded border.
 */
public final class ShadedRoundBorder extends AbstractBorder {

  @Override
  public final void paintBorder(
      final Component c, final Graphics g, final int x, final int y,
      final int width, final int height) {
    final Graphics2D g2d = (Graphics2D) g;
    final Color oldColor = g2d.getColor();
    g2d.setPaint(darkenBackground(c));
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    // The outline spans one pixel more than its width and height, so both are reduced by one to
    // keep it inside the area.
    g2d.drawRoundRect(x, y, width - 1, height - 1, 6, 6);
    g2d.setColor(oldColor);
  }

  @Override
  public final Insets getBorderInsets(final Component c) {
    return new Insets(1, 1, 1, 1);
  }

  @Override
  public final Insets getBorderInsets(final Component c, final Insets insets) {
    insets.bottom = 1;
    insets.right = 1;
    insets.top = 1;
    insets.left = 1;
    return insets;
  }

  /**
   * Scales each channel by 0.8 and truncates; for example, a background of (200, 150, 10) gives
   * (160, 120, 8). Alpha is not carried over, so the result is opaque.
   */
  public static Color darkenBackground(final Component comp) {
    final Color c0 = comp.getBackground();
    return new Color(Math.max((int)(c0.getRed() * 0.8), 0), Math.max(
        (int)(c0.getGreen() * 0.8), 0), Math.max((int)(c0.getBlue() * 0.8), 0));
  }

}
