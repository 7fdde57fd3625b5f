/*
 * Turns a list of items into a word-cloud picture through three calls made in order. layout
 * measures each item's box on ImageSizeWorker threads, scales the boxes to the font size plus
 * padding, draws a random angle per slot and has the ShapeFitter size the canvas and seed one
 * centroid per slot. relaxPositions then moves the centroids in up to 150 randomised sweeps that
 * push each slot away from its neighbours' Gaussian footprints. render starts ImageLoadWorker
 * threads and composites the images that arrive in the results set, in drawOrder, optionally
 * adding a PSD layer per word and a caption. The package-private arrays (words, indices, boxes,
 * angles, orientations, positions, placed, drawOrder) are the state these steps and the worker
 * threads share, with indices mapping each slot to an item so one item can fill several slots.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.TreeSet;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

/**
 * Lays out and renders a word cloud, using a shape fitter to place the words.
 */
public final class WordCloud {

    /**
     * Maximum number of pixels allowed for cloud image. Larger canvases are shrunk proportionally.
     */
    private static int maxPixels = 0x40000000;

    /**
     * Maximum side length allowed for cloud image.
     */
    private static int maxSide = 0x40000000;

    /**
     * Factor applied to maxSide when limiting the size of the rendered image.
     */
    private static double defaultScale = 1.0;

    /**
     * Dimensions of canvas holding the word cloud image.
     */
    private int[] size;

    /**
     * Radius passed to the shape fitter when no canvas size is given.
     */
    private double radius;

    /**
     * Size of image of each word, including padding.
     */
    int[][] boxes;

    /**
     * Positions of words in relaxation step.
     */
    double[][] positions;

    /**
     * Angles of words in relaxation step.
     */
    double[] angles;

    /**
     * Average extents of the word boxes along and across their angles.
     */
    private double[] meanExtents;

    /**
     * Orientation of each word image in degrees.
     */
    int[] orientations;

    /**
     * Number of words to draw; non-positive values select special modes.
     */
    private int limit;

    /**
     * Random order in which the words are drawn.
     */
    int[] drawOrder;

    /**
     * Spread parameter passed to the shape fitter.
     */
    private double spread;

    /**
     * When true, layout scales each box on its own so its longer side equals fontSize before
     * padding; when false every box is multiplied by the one common sizeRatio, so relative word
     * sizes are kept.
     */
    boolean scaleToMax;
    /**
     * Font size in pixels. A negative value given to the constructor means unknown: layout then
     * sets it to the largest measured box side and later multiplies it by the factor from
     * solver.evaluate. Compound assignments such as fontSize *= factor truncate toward zero, so 40
     * * 1.5 gives 60 and 40 * 0.99 gives 39.
     */
    int fontSize;
    /**
     * fontSize divided by the largest measured box side; with fontSize 40 and a largest side of
     * 200 it is 0.2. It is 1.0 when fontSize was unknown, and it is rescaled together with
     * fontSize whenever the canvas forces a shrink.
     */
    double sizeRatio;
    /**
     * Enables the random per-slot offsets (deltas) that relaxPositions passes to solver.step; when
     * false every offset is 0,0.
     */
    private boolean useRandomOffset;
    /**
     * Centre of the angle distribution in radians, converted from the constructor's degrees.
     */
    private double meanAngle;
    /**
     * Largest allowed deviation from meanAngle in radians; Gaussian draws beyond it are rejected
     * and redrawn, so every angle lies within meanAngle plus or minus this value.
     */
    private double maxAngleDev;
    /**
     * Standard deviation of the Gaussian angle draws, equal to maxAngleDev times the constructor's
     * angleSpread factor. With maxAngleDev 0 it is 0, every draw is 0 and the rejection loop ends
     * at once.
     */
    private double angleSpread;
    /**
     * Blur radius as a fraction of fontSize plus both paddings, with a floor of 1 pixel in
     * computeKernels; drawCaption applies it to the caption height.
     */
    private double blurRatio = 0.025;
    /**
     * Multiplier for the source alpha when blurImage builds each word's shadow; 0.75 turns an
     * opaque pixel (255) into 191.
     */
    private double shadowOpacity = 0.75;
    /**
     * Horizontal shadow offset as a fraction of fontSize plus both paddings; computeKernels and
     * setShadow turn it into pixels in shadowOffset.
     */
    private double shadowOffsetX = 0.01;
    /**
     * Vertical counterpart of shadowOffsetX, converted the same way.
     */
    private double shadowOffsetY = 0.01;
    /**
     * Set from setShadow's third argument; when true rotateImage returns the word image without a
     * blurred shadow.
     */
    private boolean noBlur = false;

    /**
     * Items to lay out.
     */
    Object[] words;

    /**
     * Index into words for each slot.
     */
    int[] indices;

    /**
     * Whether each slot has a non-empty box.
     */
    boolean[] placed;

    /**
     * Fits the word positions into the cloud shape.
     */
    private ShapeFitter solver;

    /**
     * Width of padding frame around each word.
     */
    private int padding;

    /**
     * Color of the padding frame around each word.
     */
    private Color background = new Color(0.95f, 0.95f, 0.95f);

    /**
     * Padding relative to the font size.
     */
    private double gap = 1.0 / 30;

    /**
     * Background image file cached for previews.
     */
    private File lastFile = null;

    /**
     * Cached image used for live updates to the preview.
     */
    private BufferedImage lastImage = null;
    /**
     * Pixel radius of the shadow blur, at least 1. It fixes the margin rotateImage leaves around
     * each word, the size of the kernels and the size of divTable.
     */
    private int blurRadius;
    
    /**
     * Flattened Gaussian weights, (2*blurRadius+1)^2 entries row by row, normalised to sum 1; the
     * same weights as kernel2d.
     */
    private float[] kernel;
    /**
     * Gaussian weights as a square of side 2*blurRadius+1, normalised to sum 1; layout adds its
     * side length minus 1 to the canvas of a single-word cloud.
     */
    private float[][] kernel2d;
    /**
     * Summed-area table of kernel2d: entry i,j is the sum of kernel2d over all rows up to i and
     * columns up to j, so the last entry is 1.
     */
    private float[][] kernelSums;
    /**
     * Shadow shift in pixels, x then y. Its sign picks the copy range in blurImage and the side of
     * the buffer rotateImage enlarges.
     */
    private int shadowOffset[];
    /**
     * Checked by layout's angle loop, after every relaxation sweep and in render's wait loop;
     * setCancelled also wakes any thread waiting on results so the flag is seen promptly.
     */
    boolean cancelled;
    /**
     * Per slot, the half-width and half-height of the axis-aligned bounds of the rotated box.
     * relaxPositions fills it and uses it to keep boxes inside the canvas; drawCaption reads it to
     * find the lowest word edge.
     */
    private double[][] extents;
    /**
     * When true and a preview label is given, relaxPositions redraws the preview once per sweep.
     */
    private boolean liveUpdate = false;
    /**
     * Text that render draws over the finished image when it is non-null and non-empty.
     */
    public String caption = null;
    /**
     * Rectangle of the last drawn caption in image pixels; layout resets it to null.
     */
    private Rectangle labelBounds = null;
    /**
     * Starting point size of the caption font; drawCaption grows it to reach captionWidthRatio or
     * shrinks it to fit the image.
     */
    private int captionFontSize = 14;
    /**
     * Factor applied to every alpha value of the finished caption image, its shadow included; 0.5
     * turns 255 into 128.
     */
    public double captionOpacity = 0.5;
    /**
     * Largest share of both the image width and the image height the caption may be grown to fill.
     */
    public double captionWidthRatio = 0.2;
    /**
     * Margin around the caption as a fraction of the caption's height.
     */
    private double captionSpacing = 0.75;
    /**
     * Caption placement: 1 places it along the bottom edge of the words; any other value centres
     * it on the image.
     */
    public int captionPosition = 0;
    /**
     * Ordered set of LayoutResult entries coming from the ImageLoadWorker threads, and also the
     * monitor for wait and notifyAll between those threads, render and setCancelled. render only
     * takes the first entry and only once its index matches the draw step it needs.
     */
    TreeSet results = new TreeSet();
    /**
     * Reset to 0 by render just before the ImageLoadWorker threads start.
     */
    int nextIndex;
    /**
     * Processor count read at construction; render starts this many ImageLoadWorker threads on
     * each call.
     */
    private int threadCount;
    /**
     * Upper bound on the ImageSizeWorker threads layout starts; it starts the processor count
     * unless setWorkerCount changes it.
     */
    int workerCount;
    /**
     * Reset to 0 by layout before the ImageSizeWorker threads start.
     */
    int progress;
    /**
     * When non-null, render stops waiting for images, closes any PSD file and throws this error.
     */
    OutOfMemoryError failure = null;
    /**
     * Items whose rendered image came back null during the last render; cleared at the start of
     * each render.
     */
    private ArrayList skipped = new ArrayList();
    /**
     * Lookup table giving round(s / (blurRadius+1)^2) for a tent-weighted sum s. Its divisor*256
     * entries cover every sum of 8-bit values, since the tent weights add up to exactly
     * (blurRadius+1)^2. With blurRadius 1 the divisor is 4 and entry 6 holds 2.
     */
    private int divTable[];

    /**
     * Stores the settings and converts the angles from degrees to radians. With maxAngleDev 30 and
     * an angleSpread factor of 0.5, angleSpread becomes about 0.26 rad (15 degrees). boxes starts
     * null, so the first layout call measures every item.
     */
    public WordCloud(ShapeFitter solver, int[] size, double radius, int fontSize, int numToDraw, double spread, double gap,
            boolean useRandom, boolean scaleToMax, int meanAngle, int maxAngleDev, double angleSpread) {
        this.solver = solver;
        this.size = size;
        this.radius = radius;
        this.fontSize = fontSize;
        this.limit = numToDraw;
        this.spread = spread;
        this.gap = gap;
        this.useRandomOffset = useRandom;
        this.scaleToMax = scaleToMax;
        this.meanAngle = meanAngle / 180.0 * Math.PI;
        this.maxAngleDev = maxAngleDev / 180.0 * Math.PI;
        this.angleSpread = this.maxAngleDev * angleSpread;
        this.threadCount = Runtime.getRuntime().availableProcessors();
        this.workerCount = threadCount;
        boxes = null;
        orientations = null;
    }

    /**
     * Must run before relaxPositions and render. The first call measures the boxes on worker
     * threads and blocks until they finish; later calls reuse boxes, which earlier calls have
     * already scaled and padded in place. It decides how many slots to fill, draws their angles,
     * scales and pads the boxes, averages their extents and sizes the canvas through the solver,
     * then seeds positions, drawOrder and placed. On cancellation it returns early, leaving the
     * later fields as the previous call left them.
     */
    public final void layout(Object[] items, int[] orientations, JProgressBar progress) {
        this.cancelled = false;
        this.words = items;
        // A missing or mismatched orientations argument is treated as all zeros, so the correction
        // applied to the angles below is simply the stored orientation.
        if (orientations == null || orientations.length != words.length) {
            orientations = new int[words.length];
            Arrays.fill(orientations, 0);
        }
        int numToDraw;
        // A non-positive limit gives every item exactly one slot, in item order. A positive limit
        // samples that many slots: 5 items and limit 12 give 0..4, 0..4 and then 2 distinct random
        // items.
        if (limit <= 0) {
            numToDraw = words.length;
            indices = new int[words.length];
            for (int i = 0; i < indices.length; i++) {
                indices[i] = i;
            }
        } else {
            numToDraw = limit;
            indices = sampleIndices(words.length, numToDraw);
        }
        // Measures at most one slot per item. With limit 12 and 5 items only 5 slots are measured,
        // and indices[0..4] are 0..4 because full copies come first.
        int numWords = Math.min(words.length, indices.length);
        // boxes is null only until the first measurement, so this branch runs once per WordCloud.
        if (boxes == null) {
            boxes = new int[words.length][2];
            this.orientations = new int[words.length];
            this.progress = 0;

            if (progress != null) {
                progress.setValue(0);
                progress.setMaximum(numWords);
            }

            // Never starts more threads than there are slots to measure. Each ImageSizeWorker
            // shares this object, and every thread is joined before the boxes are read; an
            // interrupted join is ignored and the wait moves on to the next thread.
            Thread[] threads = new Thread[Math.min(workerCount, numWords)];
            for (int i = 0; i < threads.length; i++) {
                threads[i] = new Thread(new ImageSizeWorker(this, numWords, progress));
                threads[i].start();
            }
            for (int i = 0; i < threads.length; i++) {
                try {
                    threads[i].join();
                } catch (InterruptedException e) {
                }
            }
        } else {
            // Ensures the stored orientations exist when boxes were provided without them, so the
            // angle correction below can index them.
            if (this.orientations == null) {
                this.orientations = new int[boxes.length];
                Arrays.fill(this.orientations, 0);
            }
            if (progress != null) {
                progress.setValue(progress.getMaximum());
            }
        }
        // Largest side over the measured slots; it stays -1 when there are no slots.
        int maxExtent = -1;
        for (int i = 0; i < numWords; i++) {
            int index = indices[i];
            if (boxes[index][0] > maxExtent) {
                maxExtent = boxes[index][0];
            }
            if (boxes[index][1] > maxExtent) {
                maxExtent = boxes[index][1];
            }
        }
        // Each angle is drawn by rejection from N(0, angleSpread) until its magnitude is at most
        // maxAngleDev, then shifted by meanAngle. With maxAngleDev pi/6 and angleSpread pi/12,
        // about 5% of draws fall outside the range and are redrawn.
        Random random = new Random();
        angles = new double[indices.length];
        for (int i = 0; i < angles.length; i++) {
            int index = indices[i];
            do {
                angles[i] = random.nextGaussian() * angleSpread;
            } while (Math.abs(angles[i]) > maxAngleDev);
            angles[i] += meanAngle;
            // The stored orientation minus the requested one, in radians. The stored values stay
            // as measured, so a later call turns the words by the same amount.
            angles[i] -= ((this.orientations[index] - orientations[index]) * Math.PI / 180.0);
            if (cancelled) {
                return;
            }
        }
        // With an unknown font size, boxes keep their measured size here (sizeRatio 1) and are
        // rescaled once solver.evaluate has given a factor.
        boolean sizeUnknown = false;
        if (fontSize < 0) {
            sizeRatio = 1.0;
            fontSize = maxExtent;
            sizeUnknown = true;
        } else {
            sizeRatio = (double) fontSize / maxExtent;
        }
        // Padding is the gap fraction of the font size, rounded, and at least 1 pixel whenever gap
        // is positive. With gap 1/30, fontSize 40 gives round(1.33) = 1 and fontSize 20 gives
        // round(0.67) = 1, raised to the floor of 1.
        padding = (int) Math.round(gap * fontSize);
        if (gap > 0) {
            padding = Math.max(padding, 1);
        }
        // Only boxes with both sides positive are scaled and padded; empty ones stay 0 by 0 and
        // are later marked as not placed. A 200x50 box with fontSize 40 becomes 40x10 and, with
        // padding 1, 42x12.
        if (scaleToMax) {
            for (int i = 0; i < Math.min(words.length, indices.length); i++) {
                int index = indices[i];
                if (boxes[index][0] > 0 && boxes[index][1] > 0) {
                    double ratio = fontSize / (double) Math.max(boxes[index][0], boxes[index][1]);
                    boxes[index][0] = (int) Math.round(boxes[index][0] * ratio);
                    boxes[index][1] = (int) Math.round(boxes[index][1] * ratio);
                    boxes[index][0] += padding << 1;
                    boxes[index][1] += padding << 1;
                }
            }
        } else {
            // Every box is scaled by the same sizeRatio: with sizeRatio 0.2 and padding 1, a
            // 200x50 box becomes 42x12 and a 100x30 box becomes 22x8.
            for (int i = 0; i < Math.min(words.length, indices.length); i++) {
                int index = indices[i];
                if (boxes[index][0] > 0 && boxes[index][1] > 0) {
                    boxes[index][0] = (int) Math.round(boxes[index][0] * sizeRatio);
                    boxes[index][1] = (int) Math.round(boxes[index][1] * sizeRatio);
                    boxes[index][0] += padding << 1;
                    boxes[index][1] += padding << 1;
                }
            }
        }
        // Splits directions from a box centre into sectors by the corner angle c =
        // atan(height/width). A ray in [-c, c) or near plus or minus pi leaves through a vertical
        // side, and one in the other two sectors leaves through a horizontal side. Dividing the
        // side r crossed by the cosine from the sector's middle angle gives the full chord through
        // the centre. For a 40x10 box, angle 0 gives 40 and angle pi/2 gives 10. meanExtents[0]
        // sums the chord along each word's angle, meanExtents[1] the chord across it.
        double[][] sectorBounds = new double[3][2];
        meanExtents = new double[] { 0, 0 };
        int boxCount = 0;
        for (int i = 0; i < angles.length; i++) {
            int index = indices[i];
            if (boxes[index][0] > 0 && boxes[index][1] > 0) {
                double checkAngle = Math.atan(boxes[index][1] / (double) boxes[index][0]);
                sectorBounds[0][0] = -checkAngle;
                sectorBounds[0][1] = checkAngle;
                sectorBounds[1][0] = checkAngle;
                sectorBounds[1][1] = -checkAngle + Math.PI;
                sectorBounds[2][0] = checkAngle - Math.PI;
                sectorBounds[2][1] = -checkAngle;
                double wrapAngle = angles[i];
                // Brings the angle into [-pi, pi] so the sector tests, which only cover that
                // range, apply.
                while (wrapAngle > Math.PI) {
                    wrapAngle -= 2.0 * Math.PI;
                }
                while (wrapAngle < -Math.PI) {
                    wrapAngle += 2.0 * Math.PI;
                }
                double angle0;
                double r;
                if (sectorBounds[0][0] <= wrapAngle && wrapAngle < sectorBounds[0][1]) {
                    angle0 = ((sectorBounds[0][0] + sectorBounds[0][1]) / 2.0);
                    r = boxes[index][0];
                } else if (sectorBounds[1][0] <= wrapAngle && wrapAngle < sectorBounds[1][1]) {
                    angle0 = ((sectorBounds[1][0] + sectorBounds[1][1]) / 2.0);
                    r = boxes[index][1];
                } else if (sectorBounds[2][0] <= wrapAngle && wrapAngle < sectorBounds[2][1]) {
                    angle0 = ((sectorBounds[2][0] + sectorBounds[2][1]) / 2.0);
                    r = boxes[index][1];
                } else {
                    angle0 = (wrapAngle < 0)
                            ? -Math.PI
                            : Math.PI;
                    r = boxes[index][0];
                }
                meanExtents[0] += r / Math.cos(wrapAngle - angle0);
                // Repeats the same chord lookup for the direction a quarter turn from the word's
                // angle.
                wrapAngle = angles[i] + Math.PI / 2.0;
                while (wrapAngle > Math.PI) {
                    wrapAngle -= 2.0 * Math.PI;
                }
                while (wrapAngle < -Math.PI) {
                    wrapAngle += 2.0 * Math.PI;
                }
                if (sectorBounds[0][0] <= wrapAngle && wrapAngle < sectorBounds[0][1]) {
                    angle0 = ((sectorBounds[0][0] + sectorBounds[0][1]) / 2.0);
                    r = boxes[index][0];
                } else if (sectorBounds[1][0] <= wrapAngle && wrapAngle < sectorBounds[1][1]) {
                    angle0 = ((sectorBounds[1][0] + sectorBounds[1][1]) / 2.0);
                    r = boxes[index][1];
                } else if (sectorBounds[2][0] <= wrapAngle && wrapAngle < sectorBounds[2][1]) {
                    angle0 = ((sectorBounds[2][0] + sectorBounds[2][1]) / 2.0);
                    r = boxes[index][1];
                } else {
                    angle0 = (wrapAngle < 0)
                            ? -Math.PI
                            : Math.PI;
                    r = boxes[index][0];
                }
                meanExtents[1] += r / Math.cos(wrapAngle - angle0);
                boxCount++;
            }
        }
        // meanExtents ends as the average of those distances over non-empty boxes; it stays 0,0
        // when all boxes are empty.
        if (boxCount > 0) {
            meanExtents[0] /= boxCount;
            meanExtents[1] /= boxCount;
        }
        // In the all-items mode the count to draw becomes the number of non-empty boxes, so empty
        // items do not take up room in the solver's estimate.
        if (limit <= 0) {
            numToDraw = boxCount;
        }
        // Applies only to a caller-given size. It first caps the longer side at maxSide, keeping
        // the aspect, then shrinks both sides by the square root of the pixel excess; the long
        // products keep the area from overflowing int. If maxSide were 1000, 3000x1500 would
        // become 1000x500.
        if (size != null && (size[0] > maxSide || size[1] > maxSide || (long)size[0] * size[1] > maxPixels)) {
            if (size[0] > maxSide || size[1] > maxSide) {
                double factor = maxSide / (double) Math.max(size[0], size[1]);
                size[0] = (int) Math.round(size[0] * factor);
                size[1] = (int) Math.round(size[1] * factor);
            }
            double factor = Math.sqrt((double) maxPixels / ((long) size[0] * size[1]));
            if (factor < 1) {
                size[0] = (int) Math.round(size[0] * factor);
                size[1] = (int) Math.round(size[1] * factor);
            }
        }
        // solver.evaluate returns the factor that makes the averaged extents suit the canvas.
        // Every length then follows it: each padded box is unpadded, scaled and re-padded with the
        // new padding. A 42x12 box with old padding 1, factor 2 and new fontSize 80 (padding
        // round(2.67) = 3) becomes 40x10, then 80x20, then 86x26.
        if (sizeUnknown) {
            double factor = solver.evaluate(size, meanExtents, numToDraw, spread);
            meanExtents[0] *= factor;
            meanExtents[1] *= factor;
            fontSize *= factor;
            sizeRatio *= factor;
            int oldPadding = padding;
            padding = (int) Math.round(gap * fontSize);
            if (gap > 0) {
                padding = Math.max(padding, 1);
            }
            for (int i = 0; i < Math.min(words.length, indices.length); i++) {
                int index = indices[i];
                if (boxes[index][0] > 0 && boxes[index][1] > 0) {
                    boxes[index][0] -= oldPadding << 1;
                    boxes[index][1] -= oldPadding << 1;
                    boxes[index][0] = (int) Math.round(boxes[index][0] * factor) + (padding << 1);
                    boxes[index][1] = (int) Math.round(boxes[index][1] * factor) + (padding << 1);
                }
            }
        }
        // Runs only after fontSize and padding are final, since the blur radius and shadow offset
        // derive from them; the single-word sizing below reads blurRadius and kernel2d.
        computeKernels();
        // One word and no given size: the canvas is made just large enough for that word's box,
        // widened for the blur, once it is rotated by angles[0]. The two diagonals at fTheta and
        // pi - fTheta bound the rotated rectangle. For a 40x30 extent the diagonal is 50, so angle
        // 0 gives 40x30 and angle pi/2 gives 30x40.
        if (size == null && (limit == 1 || (limit == -1 && numToDraw == 1))) {
            size = new int[2];
            int index = indices[0];
            int[] extents = new int[] {
                    boxes[index][0] + (int) Math.round(blurRadius / 2.0) + kernel2d.length - 1,
                    boxes[index][1] + (int) Math.round(blurRadius / 2.0) + kernel2d.length - 1};
            double diagLen = Math.sqrt(extents[0] * extents[0] + extents[1] * extents[1]);
            double fTheta = Math.atan(extents[1] / (double) extents[0]);
            double sTheta = Math.PI - fTheta;
            size[1] = (int) Math.ceil(2 * diagLen / 2 * Math.max(Math.abs(Math.sin(fTheta + angles[0])),
                    Math.abs(Math.sin(sTheta + angles[0]))));
            size[0] = (int) Math.ceil(2 * diagLen / 2 * Math.max(Math.abs(Math.cos(fTheta + angles[0])),
                    Math.abs(Math.cos(sTheta + angles[0]))));
        }
        // Without a size the solver builds the canvas from the radius and the extents; with one,
        // it adopts the given size.
        if (size == null) {
            solver.update(radius, meanExtents, numToDraw, spread);
        } else {
            solver.setCanvasSize(size, meanExtents);
        }
        // From here, size is the solver's own array, so later changes to size also change
        // solver.canvasSize.
        size = solver.canvasSize;
        // Applies the same two-step cap to the solver's canvas, this time with the change kept in
        // one running factor. meanExtents, fontSize, sizeRatio, padding and every box then shrink
        // by exactly the area and side reduction together. The kernels are recomputed for the
        // smaller font, and the solver is handed the shrunken size.
        if (size[0] - 1 > maxSide || size[1] - 1 > maxSide || (long)(size[0] - 1) * (size[1] - 1) > maxPixels) {
            double factor = 1;
            if (size[0] > maxSide || size[1] > maxSide) {
                factor = maxSide / (double) Math.max(size[0], size[1]);
                size[0] = (int) Math.round(size[0] * factor);
                size[1] = (int) Math.round(size[1] * factor);
            }
            double ratio = Math.sqrt((double) maxPixels / ((long) size[0] * size[1]));
            if (ratio < 1) {
                factor *= ratio;
                size[0] = (int) Math.round(size[0] * ratio);
                size[1] = (int) Math.round(size[1] * ratio);
            }
            meanExtents[0] *= factor;
            meanExtents[1] *= factor;
            fontSize *= factor;
            sizeRatio *= factor;
            int oldPadding = padding;
            padding = (int) Math.round(gap * fontSize);
            if (gap > 0) {
                padding = Math.max(padding, 1);
            }
            for (int i = 0; i < Math.min(words.length, indices.length); i++) {
                int index = indices[i];
                if (boxes[index][0] > 0 && boxes[index][1] > 0) {
                    boxes[index][0] -= oldPadding << 1;
                    boxes[index][1] -= oldPadding << 1;
                    boxes[index][0] = (int) Math.round(boxes[index][0] * factor) + (padding << 1);
                    boxes[index][1] = (int) Math.round(boxes[index][1] * factor) + (padding << 1);
                }
            }
            computeKernels();
            solver.setCanvasSize(size, meanExtents);
        }
        // For -2 the solver decides how many slots fit, at least one when meanExtents is non-zero.
        // Existing angles are kept for the first slots and fresh ones are drawn for the rest.
        if (limit == -2) {
            numToDraw = solver.assign(size, meanExtents, spread);
            if (numToDraw <= 0 && meanExtents[0] != 0 && meanExtents[1] != 0) {
                numToDraw = 1;
            }
            // When the solver chose fewer slots the old angles are cut short; when it chose more,
            // the extra ones are drawn as before, each corrected by its newly sampled item's
            // stored-minus-requested orientation.
            double[] newAngles = new double[numToDraw];
            int[] newIndices = sampleIndices(words.length, numToDraw);
            for (int i = 0; i < Math.min(angles.length, newAngles.length); i++) {
                newAngles[i] = angles[i];
            }
            for (int i = angles.length; i < newAngles.length; i++) {
                int index = newIndices[i];
                do {
                    newAngles[i] = random.nextGaussian() * angleSpread;
                } while (Math.abs(newAngles[i]) > maxAngleDev);
                newAngles[i] += meanAngle;
                newAngles[i] -= ((this.orientations[index] - orientations[index]) * Math.PI / 180.0);
            }
            indices = newIndices;
            angles = newAngles;
        }
        // One centroid per slot from the solver, and a random drawing order. limit takes the
        // resolved count, so getCount and relaxPositions see it, and a later layout call samples
        // that many slots rather than re-entering a non-positive mode.
        positions = solver.computeCentroids(indices.length, meanExtents);
        drawOrder = shuffledIndices(indices.length);
        this.limit = numToDraw;
        // Only slots with a non-empty box take part in relaxation, previews and caption placement.
        placed = new boolean[indices.length];
        for (int i = 0; i < placed.length; i++) {
            int index = indices[i];
            placed[i] = (boxes[index][0] > 0 && boxes[index][1] > 0);
        }
        labelBounds = null;
    }

    /**
     * Returns a uniformly random permutation of 0..n-1 by the Fisher-Yates swap: position i takes
     * a random element from positions i to n-1. n = 0 gives an empty array.
     */
    private static int[] shuffledIndices(int n) {
        Random random = new Random();
        int[] result = new int[n];
        for (int i = 0; i < result.length; i++) {
            result[i] = i;
        }
        for (int i = 0; i < result.length; i++) {
            int p = i + random.nextInt(result.length - i);
            int temp = result[i];
            result[i] = result[p];
            result[p] = temp;
        }
        return result;
    }

    /**
     * Returns null when nothing is to be drawn. It first writes floor(numToDraw/totalNum) full
     * copies of 0..totalNum-1, then fills the rest from one random permutation, so no item appears
     * more than once more than any other. totalNum must be positive, as it divides numToDraw. For
     * 4 items and 10 slots: 0,1,2,3,0,1,2,3 followed by, say, 3,0.
     */
    private static int[] sampleIndices(int totalNum, int numToDraw) {
        if (numToDraw <= 0) {
            return null;
        }
        int[] result = new int[numToDraw];
        int currI = 0;
        for (int m = 0; m < numToDraw / totalNum; m++) {
            for (int i = 0; i < totalNum; i++) {
                result[currI++] = i;
            }
        }
        if (numToDraw > currI) {
            int[] temp = shuffledIndices(totalNum);
            int i = 0;
            while (currI < numToDraw) {
                result[currI++] = temp[i];
                i++;
            }
        }
        return result;
    }

    /**
     * Needs layout first. It moves the slot centres in place and returns the same positions array.
     * A single word is simply centred, using integer halves of the size. Otherwise each sweep
     * visits the slots in random order, jitters each one, pushes it along the density-weighted
     * mean of directions away from its neighbours' footprints and lets solver.step act on the
     * result. It stops after 150 sweeps or after two consecutive sweeps in which the averaged
     * objective barely changes.
     */
    public final double[][] relaxPositions(JProgressBar progress, JLabel preview, Color background, File imageFile) {
        if (progress != null) {
            progress.setValue(0);
            progress.setMaximum(100);
        }
        int n = indices.length;
        if (limit == 1) {
            for (int i = 0; i < positions.length; i++) {
                positions[i][0] = size[0] / 2;
                positions[i][1] = size[1] / 2;
            }
            return positions;
        }
        // Largest random offset as a fraction of the canvas size: (sqrt(n) floored, or ceiled
        // below 10 words, minus 1) * 0.1 * meanExtents[0]/size[0]. With n = 100,
        // meanExtents[0] = 100 and size[0] = 1000 this is 9 * 0.1 * 0.1 = 0.09. A single word
        // gets 0.
        double stdDevMax = ((int) (n < 10 ? Math.ceil(Math.sqrt(n)) : Math.sqrt(n)) - 1) * 0.1 * meanExtents[0] / size[0];
        // The offsets below are exponential with mean expScale, half of stdDevMax.
        double expScale = stdDevMax / 2;
        // sigma is the covariance of a Gaussian shaped like the rotated box, R diag(a^2, b^2) R^T
        // with the half sides a, b rounded up. The extents are the half-sizes of that rotated
        // box's bounds: a=20, b=5 gives 20, 5 at angle 0 and 5, 20 at pi/2.
        extents = new double[n][2];
        double[][][] sigma = new double[n][2][2];
        int[][] deltas = new int[n][2];
        for (int i = 0; i < n; i++) {
            if (placed[i]) {
                int index = indices[i];
                double a = Math.ceil(boxes[index][0] / 2.0);
                double b = Math.ceil(boxes[index][1] / 2.0);
                double cosTheta = Math.cos(angles[i]);
                double sinTheta = Math.sin(angles[i]);
                sigma[i][0][0] = a * a * cosTheta * cosTheta + b * b * sinTheta * sinTheta;
                sigma[i][0][1] = (a * a - b * b) * sinTheta * cosTheta;
                sigma[i][1][0] = sigma[i][0][1];
                sigma[i][1][1] = a * a * sinTheta * sinTheta + b * b * cosTheta * cosTheta;
                extents[i][0] = Math.max(Math.abs(a * cosTheta - b * sinTheta), Math.abs(a * cosTheta + b * sinTheta));
                extents[i][1] = Math.max(Math.abs(a * sinTheta + b * cosTheta), Math.abs(a * sinTheta - b * cosTheta));
                // r is drawn from the exponential distribution and redrawn above stdDevMax;
                // Math.random() returning 0 gives an infinite r, which is redrawn too. With
                // stdDevMax 0.09, r 0.03 and a 1000x800 canvas, the offset is 30, 24 pixels.
                if (useRandomOffset) {
                    double r;
                    do {
                        r = -Math.log(Math.random()) * expScale;
                    } while (r > stdDevMax);
                    deltas[i][0] = (int) Math.round(size[0] * r);
                    deltas[i][1] = (int) Math.round(size[1] * r);
                } else {
                    deltas[i][0] = 0;
                    deltas[i][1] = 0;
                }
            }
        }
        // gamma scales each push: a 1000x800 canvas with fontSize 40 gives min(25, 20)/5 = 4. eta
        // is the standard deviation of the random jitter, half the larger mean extent. Both shrink
        // every sweep, gamma by 2.5% and eta by 10%, so after 10 sweeps the jitter is about 35% of
        // its start.
        double gamma = Math.min((double) size[0] / fontSize, (double) size[1] / fontSize) / 5;
        double eta = Math.max(meanExtents[0], meanExtents[1]) / 2;
        int convergedSweeps = 0;
        double[] displacement = new double[2];
        double[][] triangle = new double[2][2];
        double[] normProbs = new double[n];
        double logMeanPrime[][] = new double[2][n];
        double[] logMeansPrime = new double[2];
        double[] signsPrime = new double[2];
        double[] temp = new double[2];
        double fMinus1 = 0;
        // fPrev and logFradTol only serve the progress bar; fPrev starts at 10 so an early jump to
        // 10% can show at once.
        int fPrev = 10;
        double logFradTol = 0;
        Random random = new Random();
        // A single cell covering the canvas unless more than 25 slots are drawn; then cells are
        // sized for about one slot each. A 1000x800 canvas with 100 slots gives cellSize 89 and a
        // 12 by 9 grid.
        int cellSize = Math.max(size[0], size[1]);
        if (limit > 25) {
            cellSize = (int) Math.round(Math.sqrt((double) (size[0] * size[1]) / n));
        }
        ArrayList[][] cells = new ArrayList[(int) Math.ceil((double) size[0] / cellSize)][(int) Math
                .ceil((double) size[1] / cellSize)];
        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[0].length; j++) {
                cells[i][j] = new ArrayList();
            }
        }
        // Every placed centre must lie inside the canvas, or its cell index falls outside the
        // grid.
        for (int i = 0; i < positions.length; i++) {
            if (placed[i]) {
                cells[(int) (positions[i][0] / cellSize)][(int) (positions[i][1] / cellSize)].add(new Integer(i));
            }
        }
        // collectNeighbors stops widening its search once it has at least this many slots; at most
        // 15.
        int maxNeighborCount = Math.min(15, limit - 1);
        // Preview frames are spaced at least animDelay milliseconds apart, and the spacing shrinks
        // 5% per sweep: 100, 95, 90.25 and so on.
        double animDelay = 100;
        long prevTime = System.currentTimeMillis() - 100;
        for (int k = 0; k < 150; k++) {
            if (liveUpdate && preview != null) {
                BufferedImage image = renderPreview(preview, background, imageFile, null);
                if (k > 0) {
                    if (System.currentTimeMillis() - prevTime < animDelay) {
                        long delay = (long) (animDelay - (System.currentTimeMillis() - prevTime));
                        try {
                            if (delay > 0) {
                                Thread.sleep(delay);
                            }
                        } catch (InterruptedException e) {
                        }
                    }
                }
                prevTime = System.currentTimeMillis();
                preview.setIcon(new ImageIcon(image));
            }
            animDelay *= 0.95;
            // Holds the positive codes solver.step has returned during this sweep.
            ArrayList cornersHit = new ArrayList();
            // A new random visiting order each sweep, so no slot always moves first.
            int[] visitOrder = shuffledIndices(n);
            double f = 0;
            for (int j = 0; j < n; j++) {
                int i = visitOrder[j];
                if (placed[i]) {
                    // Boxing i matters: with an Integer argument ArrayList.remove(Object) removes
                    // the element equal to i, whereas a plain int would call remove(int) and
                    // remove by position.
                    cells[(int) (positions[i][0] / cellSize)][(int) (positions[i][1] / cellSize)]
                            .remove(new Integer(i));
                    // Jitters the centre, then clamps it into [extent, size - extent - 1] so the
                    // box stays on the canvas: size 1000 and half-extent 20 give [20, 979]. When
                    // the box is larger than the canvas, the outer min takes the upper bound.
                    positions[i][0] = Math.min(Math.max(positions[i][0] + random.nextGaussian() * eta,
                            Math.min(size[0], extents[i][0])), Math.max(0, size[0] - extents[i][0] - 1));
                    positions[i][1] = Math.min(Math.max(positions[i][1] + random.nextGaussian() * eta,
                            Math.min(size[1], extents[i][1])), Math.max(0, size[1] - extents[i][1] - 1));
                    displacement[0] = 0;
                    displacement[1] = 0;
                    ArrayList neighbors = collectNeighbors(cells, (int) (positions[i][0] / cellSize),
                            (int) (positions[i][1] / cellSize), maxNeighborCount);
                    // For each neighbour q, normProbs[q] is the log-density at slot i of a 2D
                    // Gaussian centred on q with covariance sigma[q]: -log(2*pi*sqrt(det)) -
                    // d'S^-1 d/2. The direction S^-1 d points away from q's centre in q's own
                    // metric. Its length is set to dist/sqrt(d'S^-1 d), the distance from q's
                    // centre to its one-sigma ellipse along d. Slots on exactly the same spot are
                    // skipped.
                    for (int p = 0; p < neighbors.size(); p++) {
                        int q = ((Integer) neighbors.get(p)).intValue();
                        triangle[0][0] = positions[i][0] - positions[q][0];
                        triangle[0][1] = positions[i][1] - positions[q][1];
                        if (triangle[0][0] != 0 || triangle[0][1] != 0) {
                            double invSigma[][] = new double[2][2];
                            double det = (sigma[q][0][0] * sigma[q][1][1] - sigma[q][0][1] * sigma[q][1][0]);
                            double denom = -sigma[q][0][1] * sigma[q][0][1] + sigma[q][0][0] * sigma[q][1][1];
                            invSigma[0][0] = sigma[q][1][1] / denom;
                            invSigma[0][1] = -sigma[q][0][1] / denom;
                            invSigma[1][0] = invSigma[0][1];
                            invSigma[1][1] = sigma[q][0][0] / denom;
                            double normX = (triangle[0][0] * triangle[0][0] * invSigma[0][0]
                                    + 2 * triangle[0][0] * triangle[0][1] * invSigma[0][1]
                                    + triangle[0][1] * triangle[0][1] * invSigma[1][1]);
                            normProbs[q] = -Math.log(2 * Math.PI * Math.sqrt(det)) - normX / 2;
                            temp[0] = invSigma[0][0] * triangle[0][0] + invSigma[0][1] * triangle[0][1];
                            temp[1] = invSigma[1][0] * triangle[0][0] + invSigma[1][1] * triangle[0][1];
                            double magnitude = Math.sqrt(temp[0] * temp[0] + temp[1] * temp[1]);
                            double dist = Math.sqrt(triangle[0][0] * triangle[0][0] + triangle[0][1] * triangle[0][1]);
                            double gradAdj = 1.0 / Math.sqrt(normX / dist / dist);
                            logMeanPrime[0][q] = temp[0] / magnitude * gradAdj;
                            logMeanPrime[1][q] = temp[1] / magnitude * gradAdj;
                        }
                    }
                    // Log-sum-exp shift: subtracting adj makes the largest weight
                    // sqrt(Double.MAX_VALUE)/m^2 for m neighbours, so the sum of m weights cannot
                    // overflow and the largest weight cannot underflow.
                    double adj = Double.NEGATIVE_INFINITY;
                    for (int p = 0; p < neighbors.size(); p++) {
                        int q = ((Integer) neighbors.get(p)).intValue();
                        if (normProbs[q] > adj) {
                            adj = normProbs[q];
                        }
                    }
                    adj = adj - Math.log(Double.MAX_VALUE) / 2 + 2 * Math.log(neighbors.size());
                    double normalizer = 0;
                    logMeansPrime[0] = 0;
                    logMeansPrime[1] = 0;
                    for (int p = 0; p < neighbors.size(); p++) {
                        int q = ((Integer) neighbors.get(p)).intValue();
                        double expNormProb = Math.exp(normProbs[q] - adj);
                        normalizer += expNormProb;
                        logMeansPrime[0] += expNormProb * logMeanPrime[0][q];
                        logMeansPrime[1] += expNormProb * logMeanPrime[1][q];
                    }
                    // logDenom is the log of the summed neighbour densities at slot i, and f adds
                    // these up over the sweep as the crowding measure that convergence watches.
                    // The displacement is the density-weighted mean of the away directions,
                    // computed in log space with each sign kept apart, then scaled by gamma.
                    double logDenom = Math.log(normalizer) + adj;
                    f += logDenom;
                    signsPrime[0] = Math.signum(logMeansPrime[0]);
                    signsPrime[1] = Math.signum(logMeansPrime[1]);
                    logMeansPrime[0] = (Math.log(Math.abs(logMeansPrime[0])) + adj);
                    logMeansPrime[1] = (Math.log(Math.abs(logMeansPrime[1])) + adj);
                    displacement[0] = signsPrime[0] * Math.exp(logMeansPrime[0] - logDenom);
                    displacement[1] = signsPrime[1] * Math.exp(logMeansPrime[1] - logDenom);
                    displacement[0] *= gamma;
                    displacement[1] *= gamma;
                    positions[i][0] += displacement[0];
                    positions[i][1] += displacement[1];
                    // Passes the centre, half-extents, padded box, offset and displacement to
                    // solver.step. A positive return is treated as a code: the first slot in a
                    // sweep to get a given code is recorded, and any later slot getting the same
                    // code is sent to the canvas centre.
                    int q = solver.step(positions[i], extents[i], boxes[indices[i]], deltas[i], displacement);
                    if (q > 0) {
                        if (cornersHit.contains(new Integer(q))) {
                            positions[i][0] = size[0] / 2.0;
                            positions[i][1] = size[1] / 2.0;
                        } else {
                            cornersHit.add(new Integer(q));
                        }
                    }
                    // Re-files the slot under its new cell so later slots in the same sweep see
                    // where it moved.
                    cells[(int) (positions[i][0] / cellSize)][(int) (positions[i][1] / cellSize)]
                            .add(new Integer(i));
                }
            }
            gamma *= 0.975;
            eta *= 0.9;
            // Averages the objective over the resolved slot count. On sweep 0 fMinus1 is 0, so
            // fRatio is infinite or NaN, but it is only read from sweep 1 for progress and from
            // sweep 10 for convergence.
            f /= limit;
            double fRatio = Math.abs((fMinus1 - f) / fMinus1);
            // Progress is 1 - log(1e-5/fRatio)/logFradTol, where logFradTol comes from the first
            // sweep's ratio; it reaches 100% when the relative change falls to 1e-5. With a first
            // ratio of 0.1, a ratio of 0.001 gives 50%. It moves only on improving sweeps and
            // never backwards. A jump of 10 or more is held back to the previous sweep's fraction
            // unless that fraction agrees within 10.
            if (progress != null && k > 0) {
                if (k == 1) {
                    logFradTol = Math.log(1.0E-5 / fRatio);
                }
                if (f < fMinus1) {
                    int fFrac = (int) Math.max(Math.min(
                            Math.floor((1 - (Math.log(1.0E-5 / fRatio) / logFradTol)) * 100), 100), progress.getValue());
                    if (fFrac - progress.getValue() < 10) {
                        progress.setValue(fFrac);
                    } else if (fFrac >= fPrev) {
                        if (fFrac - fPrev < 10) {
                            progress.setValue(fFrac);
                        } else {
                            progress.setValue(fPrev);
                        }
                    }
                    fPrev = fFrac;
                }
            }
            // From sweep 10, a relative change below 1e-5, or a non-increase with change below
            // 1e-6, counts as converged. Two converged sweeps in a row end the loop, and any other
            // sweep resets the count.
            if (k >= 10 && (fRatio < 1.0E-5 || (f <= fMinus1 && fRatio < 1.0E-5 / 10))) {
                if (convergedSweeps != 0) {
                    break;
                }
                convergedSweeps = 1;
            } else {
                convergedSweeps = 0;
            }
            fMinus1 = f;
            // A cancelled run returns the partly relaxed positions without filling the progress
            // bar.
            if (cancelled) {
                return positions;
            }
        }
        if (progress != null) {
            progress.setValue(progress.getMaximum());
        }
        return positions;
    }

    /**
     * Gathers slot numbers from the start cell, then from square rings of growing radius around
     * it, clipped to the grid. Rows i0 and i1 take columns j0..j1 with corners included, while
     * columns j0 and j1 take only the rows in between, so no cell is added twice. It stops after
     * the first whole ring that brings the count to maxNeighborCount, so it may return more, or
     * when a ring lies fully outside the grid. A 1x1 grid returns just its one cell.
     */
    private static ArrayList collectNeighbors(ArrayList[][] cells, int startI, int startJ, int maxNeighborCount) {
        ArrayList result = new ArrayList();
        result.addAll(cells[startI][startJ]);
        int dim0 = cells.length;
        int dim1 = cells[0].length;
        int i0 = startI;
        int i1 = startI;
        int j0 = startJ;
        int j1 = startJ;
        while (true) {
            i0--;
            i1++;
            j0--;
            j1++;
            if (i0 < 0 && i1 >= dim0 && j0 < 0 && j1 >= dim1) {
                break;
            }
            if (i0 >= 0) {
                for (int j = Math.max(j0, 0); j <= Math.min(j1, dim1 - 1); j++) {
                    result.addAll(cells[i0][j]);
                }
            }
            if (i1 < dim0) {
                for (int j = Math.max(j0, 0); j <= Math.min(j1, dim1 - 1); j++) {
                    result.addAll(cells[i1][j]);
                }
            }
            if (j0 >= 0) {
                for (int i = Math.max(i0 + 1, 0); i <= Math.min(i1 - 1, dim0 - 1); i++) {
                    result.addAll(cells[i][j0]);
                }
            }
            if (j1 < dim1) {
                for (int i = Math.max(i0 + 1, 0); i <= Math.min(i1 - 1, dim0 - 1); i++) {
                    result.addAll(cells[i][j1]);
                }
            }
            if (result.size() >= maxNeighborCount) {
                break;
            }
        }
        return result;
    }

    /**
     * Derives every blur quantity from the current fontSize and padding, so it must run again
     * whenever they change. fontSize 40 with padding 1 gives extent 42, blurRadius
     * max(round(1.05), 1) = 1 and shadow offsets round(0.42) = 0. The weights are exp(-(i^2 +
     * j^2)/(4r)), a Gaussian with variance 2r, normalised to sum 1.
     */
    private void computeKernels() {
        int extent = fontSize + 2 * padding;
        blurRadius = (int) Math.max(Math.round(extent * blurRatio), 1);
        shadowOffset = new int[] {(int) Math.round(extent * shadowOffsetX),
                (int) Math.round(extent * shadowOffsetY)};
        kernel2d = new float[2 * blurRadius + 1][2 * blurRadius + 1];
        kernelSums = new float[2 * blurRadius + 1][2 * blurRadius + 1];
        float sum = 0;
        for (int i = -blurRadius; i <= blurRadius; i++) {
            for (int j = -blurRadius; j <= blurRadius; j++) {
                float r = (float) Math.exp(-(i * i + j * j) / 2.0 / (2.0 * blurRadius));
                kernel2d[i + blurRadius][j + blurRadius] = r;
                sum += r;
            }
        }
        // Builds the summed-area table by inclusion-exclusion: add the cell above and the cell to
        // the left, subtract the overlap diagonally above-left.
        for (int i = 0; i < kernel2d.length; i++) {
            for (int j = 0; j < kernel2d[0].length; j++) {
                kernel2d[i][j] /= sum;
                kernelSums[i][j] = kernel2d[i][j];
                if (i > 0) {
                    kernelSums[i][j] += kernelSums[i - 1][j];
                }
                if (j > 0) {
                    kernelSums[i][j] += kernelSums[i][j - 1];
                }
                if (i > 0 && j > 0) {
                    kernelSums[i][j] -= kernelSums[i - 1][j - 1];
                }
            }
        }
        kernel = new float[(int) Math.pow(2 * blurRadius + 1, 2)];
        int index = 0;
        sum = 0;
        for (int i = -blurRadius; i <= blurRadius; i++) {
            for (int j = -blurRadius; j <= blurRadius; j++) {
                kernel[index] = (float) Math.exp(-(i * i + j * j) / 2.0 / (2.0 * blurRadius));
                sum += kernel[index];
                index++;
            }
        }
        for (int i = 0; i < kernel.length; i++) {
            kernel[i] /= sum;
        }
        // Rebuilt because the divisor depends on blurRadius.
        int divisor = (blurRadius + 1) * (blurRadius + 1);
        divTable = new int[divisor << 8];
        for (int i = 0; i < divTable.length; i++) {
            divTable[i] = (int) (i / (double) divisor + 0.5);
        }
    }
    
    /**
     * Stores the shadow settings and recomputes the pixel offset from the current fontSize and
     * padding. Unlike computeKernels, it leaves blurRadius and the tables alone. The third
     * argument becomes noBlur.
     */
    public final void setShadow(double offsetX, double offsetY, boolean useFade) {
        shadowOffsetX = offsetX;
        shadowOffsetY = offsetY;
        noBlur = useFade;
        int extent = fontSize + 2 * padding;
        shadowOffset = new int[] {(int) Math.round(extent * shadowOffsetX),
                (int) Math.round(extent * shadowOffsetY)};
    }
    
    /**
     * Needs layout first, and normally relaxPositions. It fills the canvas colour, draws any
     * background image, then draws one word image per slot in drawOrder, clamped inside the
     * canvas. When psdPath is set, each image also becomes a layer at full size. If the image is
     * larger than maxSide*defaultScale it is shrunk together with the layout before the caption
     * goes on. Cancellation returns the image drawn so far; an OutOfMemoryError recorded in
     * failure is rethrown.
     */
    public final BufferedImage render(double offsetX, double offsetY, boolean useFade, Color canvasColor,
            Color background, File imageFile, JProgressBar progress, String psdPath, JLabel preview) throws IOException {
        setShadow(offsetX, offsetY, useFade);
        this.background = background;
        if (progress != null) {
            progress.setValue(0);
            progress.setMaximum(Math.max(positions.length - 1, 1));
        }
        PsdWriter writer = null;
        // One layer per slot, plus one when a background image is used. The canvas colour goes to
        // the writer only when it is opaque; otherwise the file gets no fill.
        if (psdPath != null && psdPath.length() > 0) {
            try {
                if (imageFile != null) {
                    writer = new PsdWriter(psdPath, size[0], size[1], positions.length + 1);
                } else if (canvasColor.getAlpha() < 255) {
                    writer = new PsdWriter(psdPath, size[0], size[1], positions.length);
                } else {
                    writer = new PsdWriter(psdPath, size[0], size[1], positions.length, canvasColor);
                }
            } catch (IOException e) {
                throw new IOException("Error creating PSD file: " + e);
            }
        }
        // With both a PSD file and a preview, the returned image is reduced to fit the preview and
        // never enlarged, while the PSD layers keep full resolution. A 2000x1000 canvas in a
        // 500x400 preview gives min(0.25, 0.4) = 0.25, so 500x250.
        double displayRatio = 1;
        if (writer != null && preview != null) {
            displayRatio = Math.min(Math.min((double) preview.getWidth() / size[0], (double) preview.getHeight() / size[1]), 1);
        }
        BufferedImage image;
        // Keeps an alpha channel only when the canvas colour is translucent.
        if (canvasColor.getAlpha() < 255) {
            image = new BufferedImage((int) Math.round(size[0] * displayRatio), (int) Math.round(size[1] * displayRatio),
                    BufferedImage.TYPE_INT_ARGB);
        } else {
            image = new BufferedImage((int) Math.round(size[0] * displayRatio), (int) Math.round(size[1] * displayRatio),
                    BufferedImage.TYPE_INT_RGB);
        }
        Graphics2D graphics = image.createGraphics();
        graphics.setPaint(canvasColor);
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        if (imageFile != null) {
            IOException psdError = null;
            try {
                int[] originalDim = ImageUtil.readOrientedDimensions(imageFile);
                // Scaled to cover the whole canvas (the larger of the two ratios) and centred. Any
                // error but the PSD file's is printed and the cloud is drawn without it.
                BufferedImage scaledImage = ImageUtil.loadScaled(imageFile,
                        Math.max((double) size[0] / originalDim[0], (double) size[1] / originalDim[1]),
                        3);
                scaledImage = ImageUtil.rotateByExif(scaledImage, imageFile);
                // The PSD file gets the full-size background layer, centred on the canvas; only
                // the on-screen copy is reduced by displayRatio.
                if (writer != null) {
                    try {
                        writer.addLayer(scaledImage, (int) Math.round((size[0] / 2.0 - scaledImage.getWidth() / 2.0)), 
                                (int) Math.round((size[1] / 2.0 - scaledImage.getHeight() / 2.0)));
                    } catch (IOException e) {
                        // Remembering this exception lets the general catch below tell a PSD write
                        // error, which is rethrown, apart from a loading error, which is only
                        // printed.
                        throw psdError = new IOException("Error writing PSD file: " + e);
                    }
                    scaledImage = ImageUtil.scaleImage(scaledImage, displayRatio);
                }
                graphics.drawImage(scaledImage, (int) Math.round((image.getWidth() / 2.0 - scaledImage.getWidth() / 2.0)),
                            (int) Math.round((image.getHeight() / 2.0 - scaledImage.getHeight() / 2.0)), null);
            } catch (Exception e) {
                if (e == psdError) {
                    throw psdError;
                }
                e.printStackTrace();
            }
        }
        BufferedImage rotated = null;
        int[] truePos = new int[2];

        // Shared state is reset before the loaders start. The threads are not joined; render
        // consumes their results one draw step at a time.
        results.clear();
        nextIndex = 0;
        failure = null;
        skipped.clear();
        for (int i = 0; i < threadCount; i++) {
            new Thread(new ImageLoadWorker(this, i)).start();
        }
        // For each draw step i it waits on results until the first entry carries index i, removes
        // it and wakes the other waiters. setCancelled's notifyAll, or a failure, also ends the
        // wait.
        for (int i = 0; i < positions.length; i++) {
            if (progress != null) {
                progress.setValue(i);
            }
            while (true) {
                if (cancelled || failure != null) {
                    break;
                }
                synchronized (results) {
                    if (!results.isEmpty() && ((LayoutResult) results.first()).index == i) {
                        rotated = ((LayoutResult) results.first()).image;
                        results.remove(results.first());
                        results.notifyAll();
                        break;
                    } else {
                        try {
                            results.wait();
                        } catch (InterruptedException e) {}
                    }
                }
            }
            // Even when stopping early, a started PSD file is closed first.
            if (cancelled || failure != null) {
                if (writer != null) {
                    try {
                        writer.finish();
                    } catch (IOException e) {
                        throw new IOException("Error closing PSD file: " + e);
                    }
                }
                if (failure != null) {
                    throw failure;
                }
                return image;
            }
            // Step i draws slot drawOrder[i]; a null image records that slot's item in skipped and
            // draws nothing for it.
            int index = drawOrder[i];
            if (rotated == null) {
                skipped.add(words[indices[index]]);
                continue;
            }
            // Clamps the centre so the whole image lies on the canvas: with a 1000-pixel side and
            // a 100-pixel image, x stays in [50, 949], so a position of 20 becomes 50.
            truePos[0] = (int) Math.min(
                    Math.max(Math.round(positions[index][0]), rotated.getWidth() / 2),
                    size[0] - rotated.getWidth() / 2 - 1);
            truePos[1] = (int) Math.min(
                    Math.max(Math.round(positions[index][1]), rotated.getHeight() / 2),
                    size[1] - rotated.getHeight() / 2 - 1);
            // The layer takes the full-size image at its top-left corner. The centre and the image
            // are then scaled by displayRatio for the on-screen copy; the int compound
            // multiplications truncate.
            if (writer != null) {
                try {
                    writer.addLayer(rotated, truePos[0] - rotated.getWidth() / 2, 
                            truePos[1] - rotated.getHeight() / 2);
                } catch (IOException e) {
                    try {
                        writer.finish();
                    } catch (IOException ex) {
                        throw new IOException("Error closing PSD file: " + ex);
                    }
                    throw new IOException("Error writing PSD file: " + e);
                }
                truePos[0] *= displayRatio;
                truePos[1] *= displayRatio;
                rotated = ImageUtil.scaleImage(rotated, displayRatio);
            }
            graphics.drawImage(rotated, truePos[0] - rotated.getWidth() / 2, truePos[1] - rotated.getHeight() / 2, null);
            // Cleared so the next step cannot reuse this image.
            rotated = null;
        }
        if (writer != null) {
            try {
                writer.finish();
            } catch (IOException e) {
                throw new IOException("Error closing PSD file: " + e);
            }
        }
        graphics.dispose();
        // Shrinks the finished image when its longer side exceeds maxSide*defaultScale, and calls
        // scale so sizes, boxes and positions match the smaller pixels the caption is placed
        // against.
        double scale = 0;
        if ((scale = maxSide * defaultScale / Math.max(image.getWidth(), image.getHeight())) < 1) {
            image = ImageUtil.scaleImage(image, scale);
            scale(scale);
        }
        if (caption != null && caption.length() > 0) {
        	image = drawCaption(image, caption);
        }
        return image;
    }
    
    /**
     * Sizes and places the caption, draws it white over a soft black shadow, applies
     * captionOpacity and paints it on the given image, which is changed and returned. The font
     * only grows here when the caption is smaller than captionWidthRatio of both the width and the
     * height, and then by the tighter of the two ratios. A 100x20 caption on a 1000x800 image with
     * ratio 0.2 gives min(2, 8) = 2, so 28 points.
     */
    private BufferedImage drawCaption(BufferedImage image, String caption) {
    	Font captionFont = new Font("SansSerif", Font.BOLD, captionFontSize);
    	Rectangle2D captionBounds = TextImage.measureText(captionFont, caption);
        double scale;
        if ((scale = Math.min(image.getWidth() * captionWidthRatio / captionBounds.getWidth(), 
        		image.getHeight() * captionWidthRatio / captionBounds.getHeight())) > 1) {
        	captionFont = captionFont.deriveFont((float) (captionFont.getSize() * scale));
        	captionBounds = TextImage.measureText(captionFont, caption);
        }
        // The margin is captionSpacing times the caption's height. If caption plus margins would
        // not fit, the font is shrunk by the tighter ratio and the margin is measured again.
        int captionMargin = (int) Math.round(captionBounds.getHeight() * captionSpacing);
        if (captionBounds.getWidth() + 2 * captionMargin > image.getWidth() 
        		|| captionBounds.getHeight() + 2 * captionMargin > image.getHeight()) {
        	double scale2 = Math.min(image.getWidth() / (captionBounds.getWidth() + 2 * captionMargin), 
        			image.getHeight() / (captionBounds.getHeight() + 2 * captionMargin));
        	captionFont = captionFont.deriveFont((float) (captionFont.getSize() * scale2));
        	captionBounds = TextImage.measureText(captionFont, caption);
        	captionMargin = (int) Math.round(captionBounds.getHeight() * captionSpacing);
        }
        int thirdMargin = (int) Math.round(captionMargin * 2 / 3.0);
    	// captionBounds.getX() is subtracted because text is drawn from its origin, and the glyph
    	// bounds may start left or right of it.
    	int captionX = (int) Math.round(image.getWidth() - captionBounds.getWidth() - captionBounds.getX() 
        		- captionMargin);
        int captionY;
        int[] captionSize = new int[] {(int) Math.round(captionBounds.getWidth()),
        		(int) Math.round(captionBounds.getHeight())};
        // captionPosition 1 places the caption just below the lowest word edge, at one of three x
        // positions; otherwise it is centred. rightX starts from the right-aligned x above, middleX
        // is centred and leftX is left-aligned.
        if (captionPosition == 1 && positions != null && extents != null) {
        	// Count the words covered at three candidate spots along the bottom edge
        	double rightCount = 0;
        	double middleCount = 0;
        	double leftCount = 0;
        	int rightX = captionX;
        	int rightXEnd = rightX + captionSize[0];
        	double[] rightCenter = new double[] {rightX + captionSize[0] / 2.0, 0};
        	int middleX = (int) Math.round(image.getWidth() / 2.0 
        			- captionSize[0] / 2.0 - captionBounds.getX());
        	int middleXEnd = middleX + captionSize[0];
        	double[] middleCenter = new double[] {middleX + captionSize[0] / 2.0, 0};
        	int leftX = (int) Math.round(captionMargin - captionBounds.getX());
        	int leftXEnd = leftX + captionSize[0];
        	double[] leftCenter = new double[] {leftX + captionSize[0] / 2.0, 0};
        	double yValue = 0;
        	// yValue becomes the lowest bottom edge, centre plus half-height extent, of any placed
        	// slot; it stays 0 when none is placed.
        	for (int i = 0; i < positions.length; i++) {
        		if (placed[i]) {
        			double value = positions[i][1] + extents[i][1];
        			if (value > yValue) {
        				yValue = value;	
        			}
        		}
        	}
        	// The caption band ends half a third-margin above that edge, but never lower than a
        	// third of a margin above the image bottom. captionY is the baseline that puts the
        	// text box's bottom at yValue.
        	yValue = Math.min(yValue - thirdMargin / 2.0, image.getHeight() - thirdMargin);
        	captionY = (int) Math.round(yValue - captionBounds.getHeight() - captionBounds.getY());
        	rightCenter[1] = yValue - captionSize[1] / 2.0;
        	middleCenter[1] = rightCenter[1];
        	leftCenter[1] = rightCenter[1];
        	// Only words reaching the top of the caption band are tested. A cheap x-interval check
        	// runs before the rotated overlap test at each spot.
        	double yPlane = yValue - captionSize[1];
        	for (int i = 0; i < positions.length; i++) {
        		if (positions[i][1] + extents[i][1] >= yPlane) {
	        		double wordLeft = positions[i][0] - extents[i][0];
	        		double wordRight = positions[i][0] + extents[i][0];
	        		if (!(wordRight < rightX || rightXEnd < wordLeft)) {
		        		if (overlaps(positions[i], boxes[indices[i]], angles[i], 
		        				rightCenter, captionSize)) {
		        			rightCount++;
		        		}
	        		}
	        		if (!(wordRight < middleX || middleXEnd < wordLeft)) {
		        		if (overlaps(positions[i], boxes[indices[i]], angles[i], 
		        				middleCenter, captionSize)) {
		        			middleCount++;
		        		}
	        		}
	        		if (!(wordRight < leftX || leftXEnd < wordLeft)) {
		        		if (overlaps(positions[i], boxes[indices[i]], angles[i], 
		        				leftCenter, captionSize)) {
		        			leftCount++;
		        		}
	        		}
        		}
        	}
        	// The spot with the smallest weighted count wins, ties favouring rightX, then middleX.
        	// rightX counts x2.25 once above 1, and middleX x1.5. Counts 2, 2, 3 give 4.5, 3, 3, so
        	// middleX wins.
        	if (rightCount > 1) {
        		rightCount *= 2.25;
        	}
        	middleCount *= 1.5;
        	if (rightCount <= middleCount && rightCount <= leftCount) {
        		captionX = rightX;
        	} else if (middleCount <= leftCount) {
        		captionX = middleX;
        	} else {
        		captionX = leftX;
        	}
        } else {
        	captionX = (int) Math.round(image.getWidth() / 2.0 
        			- captionSize[0] / 2.0 - captionBounds.getX());
        	captionY = (int) Math.round(image.getHeight() / 2.0 
        			- captionSize[1] / 2.0 - captionBounds.getY());
        }
    	// At first this is the text box; after blurring it is replaced by the blurred image's
    	// rectangle.
    	labelBounds = new Rectangle(captionX, captionY, 
    			captionSize[0], captionSize[1]);
        // The caption blur radius is its own height times blurRatio, at least 1, and the shadow
        // shift is half of that, rounded: a 40-pixel caption gives radius 1 and shift 1.
        int captionBlurRadius = (int) Math.max(Math.round(labelBounds.getHeight() * blurRatio), 1);
        int[] captionOffset = new int[] {(int) (captionBlurRadius / 2.0 + 0.5), 
        		(int) (captionBlurRadius / 2.0 + 0.5)};
    	// The buffer leaves room for the shift and the blur. The text is drawn white, blurImage
    	// builds its black shadow, and the sharp text is then drawn over that shadow.
    	BufferedImage captionImage = new BufferedImage((int) labelBounds.getWidth() + captionOffset[0] 
    			+ captionBlurRadius, (int) labelBounds.getHeight() + captionOffset[1] 
    			+ captionBlurRadius, BufferedImage.TYPE_INT_ARGB);
    	Graphics2D captionG = captionImage.createGraphics();
    	captionG.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    	captionG.setFont(captionFont);
    	captionG.setPaint(Color.WHITE);
    	captionG.drawString(caption, captionBlurRadius - captionOffset[0] - (int) captionBounds.getX(), 
    			captionBlurRadius - captionOffset[1] - (int) captionBounds.getY());
    	captionG.dispose();
        BufferedImage blurImage = blurImage(captionImage, captionBlurRadius, captionOffset, 0.75, null);
        captionG = blurImage.createGraphics();
        captionG.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        captionG.drawImage(captionImage, 0, 0, null);
        captionG.dispose();
        // Scales only the alpha byte and keeps the colour bits, so text and shadow fade evenly.
        int[] pixels = ((DataBufferInt) blurImage.getRaster().getDataBuffer()).getData();
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = ((int) ((pixels[i] >>> 24) * captionOpacity + 0.5) << 24) | (pixels[i] & 0x00ffffff);
        }
    	labelBounds = new Rectangle(captionX + (int) (captionBounds.getX() + 0.5), captionY + (int) (captionBounds.getY() + 0.5), 
    			blurImage.getWidth(), blurImage.getHeight());
    	Graphics2D graphics = image.createGraphics();
    	graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.drawImage(blurImage, (int) labelBounds.getX(), 
        		(int) labelBounds.getY(), null);
        graphics.dispose();
    	return image;
    }

    /**
     * Draws a quick sketch of the current layout for the preview label, scaled to fit it and never
     * enlarged. Each placed box is shown as a light rectangle with a grey outline, rotated about
     * its centre. The background image is cached in lastFile and lastImage by reference equality,
     * so repeated frames during relaxation do not reload it, while a different File object for the
     * same path does reload it. A loading error is printed and the preview is drawn without the
     * background.
     */
    public final BufferedImage renderPreview(JLabel preview, Color background, File imageFile, JProgressBar progress) {
        if (progress != null) {
            progress.setValue(0);
            progress.setMaximum(Math.max(positions.length - 1, 1));
        }
        double displayRatio = Math.min(Math.min((double) preview.getWidth() / size[0], (double) preview.getHeight() / size[1]), 1);
        BufferedImage image = new BufferedImage((int) Math.round(size[0] * displayRatio), (int) Math.round(size[1] * displayRatio),
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setPaint(background);
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        if (imageFile != null) {
            BufferedImage scaledImage = null;
            if (imageFile == lastFile) {
                scaledImage = lastImage;
            } else {
                try {
                    int[] originalDim = ImageUtil.readOrientedDimensions(imageFile);
                    scaledImage = ImageUtil.loadScaled(imageFile,
                            Math.max((double) size[0] / originalDim[0], (double) size[1] / originalDim[1]) * displayRatio);
                    scaledImage = ImageUtil.rotateByExif(scaledImage, imageFile);
                    lastFile = imageFile;
                    lastImage = scaledImage;
                } catch (Exception e) {
                    e.printStackTrace();
                    scaledImage = null;
                    lastImage = null;
                }
            }
            if (scaledImage != null) {
                graphics.drawImage(scaledImage, 
                		(int) Math.round((image.getWidth() / 2.0 - scaledImage.getWidth() / 2.0)), 
                        (int) Math.round((image.getHeight() / 2.0 - scaledImage.getHeight() / 2.0)), 
                        scaledImage.getWidth(), scaledImage.getHeight(), null);
            }
        }
        int[] truePos = new int[2];
        int[] rectSize = new int[2];
        for (int i = 0; i < positions.length; i++) {
            if (progress != null) {
                progress.setValue(i);
            }
            int j = drawOrder[i];
            if (!placed[j]) {
                continue;
            }
            int index = indices[j];
            graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            graphics.setTransform(new AffineTransform());
            // Java2D rotates positive angles clockwise on screen because y points down, so
            // negating the angle shows positive angles turning counter-clockwise.
            graphics.rotate(-angles[j], positions[j][0] * displayRatio, positions[j][1] * displayRatio);
            // Insets the rectangle 1 pixel on each side, so adjacent boxes stay visibly apart;
            // each side is at least 2 pixels.
            rectSize[0] = (int) Math.max(Math.round(boxes[index][0] * displayRatio - 2), 2);
            rectSize[1] = (int) Math.max(Math.round(boxes[index][1] * displayRatio - 2), 2);
            truePos[0] = (int) Math.round(positions[j][0] * displayRatio - boxes[index][0] * displayRatio / 2.0 + 1);
            truePos[1] = (int) Math.round(positions[j][1] * displayRatio - boxes[index][1] * displayRatio / 2.0 + 1);
            graphics.setPaint(new Color(0.95f, 0.95f, 0.95f));
            graphics.fillRect(truePos[0], truePos[1], rectSize[0], rectSize[1]);
            graphics.setPaint(Color.GRAY);
            graphics.drawRect(truePos[0], truePos[1], rectSize[0], rectSize[1]);
        }
        // Resets the rotation so the border is drawn straight around the whole preview.
        graphics.setTransform(new AffineTransform());
        graphics.setPaint(ShadedRoundBorder.darkenBackground(preview.getParent()));
        graphics.drawRect(0, 0, image.getWidth() - 1, image.getHeight() - 1);
        return image;
    }

    /**
     * Returns a new image holding the given image rotated by angle, with a padding frame in the
     * background colour and, unless noBlur is set, a blurred shadow. The buffer is the rotated
     * bounds of the padded image, plus blurRadius on each side, plus any shadow offset beyond
     * blurRadius, plus 1. Rotated bounds of 50 wide, radius 1 and x offset 3 give 50 + 2 + 2 + 1 =
     * 55.
     */
    public final BufferedImage rotateImage(BufferedImage image, double angle) {
        int vPadding = 2;
        if (padding == 1) {
            vPadding = 1;
        }
        int maxPadding = Math.max(padding, vPadding);
        int extrema[] = { image.getWidth() + (maxPadding << 1), image.getHeight() + (maxPadding << 1) };
        double diagLen = Math.sqrt(extrema[0] * extrema[0] + extrema[1] * extrema[1]);
        double fTheta = Math.atan(extrema[1] / (double) extrema[0]);
        double sTheta = Math.PI - fTheta;
        int rotWidth = (int) Math.ceil(2 * diagLen / 2 *
                Math.max(Math.abs(Math.cos(fTheta + angle)),
                        Math.abs(Math.cos(sTheta + angle))));
        int rotHeight = (int) Math.ceil(2 * diagLen / 2 *
                Math.max(Math.abs(Math.sin(fTheta + angle)),
                        Math.abs(Math.sin(sTheta + angle))));
        int bufferX = rotWidth + 2 * blurRadius;
        int bufferY = rotHeight + 2 * blurRadius;
        if (Math.abs(shadowOffset[0]) > blurRadius) {
            bufferX += Math.abs(shadowOffset[0]) - blurRadius;
        }
        if (Math.abs(shadowOffset[1]) > blurRadius) {
            bufferY += Math.abs(shadowOffset[1]) - blurRadius;
        }
        bufferX++;
        bufferY++;
        BufferedImage rotated = new BufferedImage(bufferX, bufferY, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = rotated.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // The image is centred in the buffer but shifted back by half the shadow offset, leaving
        // room for the shadow on the offset side; the rotation pivots about the same shifted
        // centre.
        int x = (int) Math.round((bufferX - image.getWidth() - shadowOffset[0]) / 2.0);
        int y = (int) Math.round((bufferY - image.getHeight() - shadowOffset[1]) / 2.0);
        graphics.rotate(-angle, Math.round((bufferX - shadowOffset[0]) / 2.0), 
        		Math.round((bufferY - shadowOffset[1]) / 2.0));
        // The padding frame is filled in the rotated frame, so it turns with the word.
        if (padding > 0) {
            graphics.setPaint(background);
            graphics.fillRect( x - padding, y - padding, image.getWidth() + 2 * padding, image.getHeight() + 2 * padding);
        }
        // The image is first copied onto a border vPadding pixels wide, filled with the
        // background, or fully transparent when there is no padding, and that copy is drawn
        // rotated.
        BufferedImage paddedImage = new BufferedImage(image.getWidth() + (vPadding << 1), image.getHeight() + (vPadding << 1),
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D paddedGraphics = paddedImage.createGraphics();
        if (padding > 0) {
            paddedGraphics.setColor(background);
        } else {
            paddedGraphics.setColor(new Color(0.25f, 0.25f, 0.25f, 0.0f));
        }
        paddedGraphics.fillRect(0, 0, paddedImage.getWidth(), paddedImage.getHeight());
        paddedGraphics.drawImage(image, vPadding, vPadding, image.getWidth(), image.getHeight(), null);
        paddedGraphics.dispose();
        graphics.drawImage(paddedImage, x - vPadding, y - vPadding, null);
        graphics.dispose();
        // The shadow comes from the rotated image's alpha, and the word is drawn over it so it
        // sits on top.
        if (!noBlur) {
            BufferedImage shadow = blurImage(rotated, blurRadius, shadowOffset, shadowOpacity, divTable);
            Graphics2D shadowGraphics = shadow.createGraphics();
            shadowGraphics.drawImage(rotated, 0, 0, null);
            rotated = shadow;
        }
        return rotated;
    }

    /**
     * Returns a new ARGB image holding a black shadow of rotated's alpha: scaled by shadowOpacity,
     * shifted by shadowOffset, then blurred. rotated must be backed by an int raster, as the
     * DataBufferInt cast requires, and it is not modified.
     */
    private static BufferedImage blurImage(BufferedImage rotated, int blurRadius, int[] shadowOffset, double shadowOpacity,
            int divTable[]) {
        // The caption path passes no table, so one is built here for this radius.
        int divisor = (blurRadius + 1) * (blurRadius + 1);
        if (divTable == null) {
            divTable = new int[divisor << 8];
            for (int i = 0; i < divTable.length; i++) {
                divTable[i] = (int) (i / (double) divisor + 0.5);
            }
        }
        BufferedImage blurredImage = new BufferedImage(rotated.getWidth(),
                rotated.getHeight(), BufferedImage.TYPE_INT_ARGB);
        int[] dataSrc = ((DataBufferInt) rotated.getRaster().getDataBuffer()).getData();
        int[] dataDest = ((DataBufferInt) blurredImage.getRaster().getDataBuffer()).getData();
        int startI, endI, startJ, endJ;
        // Chooses the copy range so the source pixel (i - offset, j - offset) always lies inside
        // the image. For a positive offset the first offset columns or rows stay 0, and for a
        // negative one the last ones do.
        if (shadowOffset[0] < 0) {
            startI = 0;
            endI = rotated.getWidth() + shadowOffset[0];
        } else {
            startI = shadowOffset[0];
            endI = rotated.getWidth();
        }
        if (shadowOffset[1] < 0) {
            startJ = 0;
            endJ = rotated.getHeight() + shadowOffset[1];
        } else {
            startJ = shadowOffset[1];
            endJ = rotated.getHeight();
        }
        int width = rotated.getWidth();
        for (int i = startI; i < endI; i++) {
            for (int j = startJ; j < endJ; j++) {
                // During the blur the destination ints hold plain alpha values from 0 to 255,
                // already scaled by the opacity.
                dataDest[j * width + i] = (int) (
                        (dataSrc[(j - shadowOffset[1]) * width + (i - shadowOffset[0])] >>> 24) * shadowOpacity + 0.5);
            }
        }
        // Horizontal pass: a tent filter of radius r with weights r+1 down to 1, divided by
        // (r+1)^2 through divTable. The first Sb only counts pixels at and right of the row start,
        // since anything left of it counts as 0. With r = 1, the row 0, 4, 0 becomes 1, 2, 1.
        int[] originalValues = new int[blurRadius + 1];
        int lastValue;
        int Sb;
        int S;
        int value;
        for (int i = 0; i < rotated.getHeight(); i++) {
            Arrays.fill(originalValues, 0);
            lastValue = 0;
            S = 0;
            for (int k = 0; k < blurRadius + 1; k++) {
                S += dataDest[i * width + k];
            }
            Sb = 0;
            for (int k = 0; k < blurRadius + 1; k++) {
                Sb += (blurRadius + 1 - k) * dataDest[i * width + k];
            }
            for (int j = 0; j < rotated.getWidth(); j++) {
                value = dataDest[i * width + j];
                dataDest[i * width + j] = divTable[Sb];
                // The row is overwritten in place, so originalValues keeps them. lastValue
                // is the sum of the last blurRadius+1 originals up to j, and S the sum of the next
                // blurRadius+1 pixels, which are still unblurred. Sb - lastValue + S shifts the
                // tent one pixel on.
                lastValue = lastValue - originalValues[j % (blurRadius + 1)] + value;
                S = S - value + ((j + blurRadius + 1 < rotated.getWidth()) ? dataDest[i * width + (j + blurRadius + 1)] : 0);
                Sb = Sb - lastValue + S;
                originalValues[j % (blurRadius + 1)] = value;
            }
        }
        // The same tent filter down each column, applied to the horizontally blurred values, so
        // the result is a 2D blur.
        for (int j = 0; j < rotated.getWidth(); j++) {
            Arrays.fill(originalValues, 0);
            lastValue = 0;
            S = 0;
            for (int k = 0; k < blurRadius + 1; k++) {
                S += dataDest[k * width + j];
            }
            Sb = 0;
            for (int k = 0; k < blurRadius + 1; k++) {
                Sb += (blurRadius + 1 - k) * dataDest[k * width + j];
            }
            for (int i = 0; i < rotated.getHeight(); i++) {
                value = dataDest[i * width + j];
                dataDest[i * width + j] = divTable[Sb];
                lastValue = lastValue - originalValues[i % (blurRadius + 1)] + value;
                S = S - value + ((i + blurRadius + 1 < rotated.getHeight()) ? dataDest[(i + blurRadius + 1) * width + j] : 0);
                Sb = Sb - lastValue + S;
                originalValues[i % (blurRadius + 1)] = value;
            }
        }
        // Moves each value into the alpha byte and leaves the colour bits 0, so the shadow is
        // black.
        for (int i = 0; i < dataDest.length; i++) {
            dataDest[i] <<= 24;
        }
        return blurredImage;
    }

    /**
     * Separating-axis test between a box rotated by angle and centred at point1 and an
     * axis-aligned box centred at point2, both given as full sizes. Both centres are projected
     * onto the rotated box's two axes and onto x and y. Each box's half-size is projected onto
     * each axis, for example hw*|cos| + hh*|sin| for the rotated box on x. The boxes overlap
     * unless one of the four intervals separates them; touching edges count as overlap.
     */
    private static boolean overlaps(double[] point1, int[] box1, double angle, double[] point2, int[] box2) {
        double[] halfBox1 = new double[] {box1[0] / 2.0, box1[1] / 2.0};
        double[] halfBox2 = new double[] {box2[0] / 2.0, box2[1] / 2.0};
        double[][] matrix1 = new double[][] {{Math.cos(angle), Math.sin(angle)}, 
    			{-Math.sin(angle), Math.cos(angle)}};
        double[][] matrix2 = new double[][] {{Math.cos(0), Math.sin(0)}, 
    			{-Math.sin(0), Math.cos(0)}};
        double[][] point1Transformed = new double[][] {{point1[0] * matrix1[0][0] + point1[1] * matrix1[0][1], 
        	point1[0] * matrix1[1][0] + point1[1] * matrix1[1][1]}, {point1[0] * matrix2[0][0] + point1[1] * matrix2[0][1], 
        		point1[0] * matrix2[1][0] + point1[1] * matrix2[1][1]}};
        double[][] point2Transformed = new double[][] {{point2[0] * matrix1[0][0] + point2[1] * matrix1[0][1], 
            	point2[0] * matrix1[1][0] + point2[1] * matrix1[1][1]}, {point2[0] * matrix2[0][0] + point2[1] * matrix2[0][1], 
            		point2[0] * matrix2[1][0] + point2[1] * matrix2[1][1]}};
        double cos1 = Math.abs(matrix1[0][0] * matrix2[0][0] + matrix1[0][1] * matrix2[0][1]);
        double sin1 = Math.abs(matrix1[0][0] * matrix2[1][0] + matrix1[0][1] * matrix2[1][1]);
        double cos2 = Math.abs(matrix1[1][0] * matrix2[0][0] + matrix1[1][1] * matrix2[0][1]);
        double sin2 = Math.abs(matrix1[1][0] * matrix2[1][0] + matrix1[1][1] * matrix2[1][1]);
        double[][] box1Extent = new double[][] {{halfBox1[0], halfBox1[1]}, {halfBox1[0] * cos1 + halfBox1[1] * cos2,
        	halfBox1[0] * sin1 + halfBox1[1] * sin2}};
        double[][] box2Extent = new double[][] {{halfBox2[0] * cos1 + halfBox2[1] * sin1, 
        	halfBox2[0] * cos2 + halfBox2[1] * sin2}, {halfBox2[0], halfBox2[1]}};
        double[][] point1Range = new double[][] {{point1Transformed[0][0] - box1Extent[0][0], point1Transformed[0][0] + box1Extent[0][0]}, 
        	{point1Transformed[0][1] - box1Extent[0][1], point1Transformed[0][1] + box1Extent[0][1]},
        	{point1Transformed[1][0] - box1Extent[1][0], point1Transformed[1][0] + box1Extent[1][0]}, 
        	{point1Transformed[1][1] - box1Extent[1][1], point1Transformed[1][1] + box1Extent[1][1]}};
        double[][] point2Range = new double[][] {{point2Transformed[0][0] - box2Extent[0][0], point2Transformed[0][0] + box2Extent[0][0]}, 
            	{point2Transformed[0][1] - box2Extent[0][1], point2Transformed[0][1] + box2Extent[0][1]},
            	{point2Transformed[1][0] - box2Extent[1][0], point2Transformed[1][0] + box2Extent[1][0]}, 
            	{point2Transformed[1][1] - box2Extent[1][1], point2Transformed[1][1] + box2Extent[1][1]}};
        for (int i = 0; i < 4; i++) {
        	if (point2Range[i][1] < point1Range[i][0] || point1Range[i][1] < point2Range[i][0]) {
        		return false;
        	}
        }
        return true;
    }

    /**
     * Setting the flag also wakes every thread waiting on results, so render and the workers see
     * it without waiting for another result.
     */
    public final void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
        if (cancelled) {
        	synchronized (results) {
        		results.notifyAll();
        	}
        }
    }

    /**
     * Takes effect only at the next measuring pass in layout, which happens while boxes is still
     * null.
     */
    public final void setWorkerCount(int count) {
        workerCount = count;
    }

    public final void setLiveUpdate(boolean liveUpdate) {
        this.liveUpdate = liveUpdate;
    }

    /**
     * The colour of the padding frame rotateImage draws; render also overwrites it with its own
     * argument.
     */
    public final void setBackground(Color background) {
        this.background = background;
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    /**
     * After layout, size is the solver's canvas array, so this reflects any later shrink by scale.
     */
    public final int getWidth() {
        return size[0];
    }

    public final int getHeight() {
        return size[1];
    }

    /**
     * Before layout this is the constructor's numToDraw, possibly a non-positive mode; after it,
     * the resolved number of slots.
     */
    public final int getCount() {
        return limit;
    }

    public final boolean hasSkipped() {
        if (!skipped.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Returns the live list itself, which the next render clears.
     */
    public final ArrayList getSkipped() {
        return skipped;
    }

    /**
     * Rescales the pixel layout after the rendered image is shrunk. Lengths round half up and
     * positions stay fractional; meanExtents, fontSize and angles are left as they were.
     */
    private void scale(double factor) {
        // Rounds half up for positive values: a factor of 0.5 turns 1001 into 501.
        size[0] = (int) (size[0] * factor + 0.5);
        size[1] = (int) (size[1] * factor + 0.5);
        padding = (int) (padding * factor + 0.5);
        shadowOffset[0] = (int) (shadowOffset[0] * factor + 0.5);
        shadowOffset[1] = (int) (shadowOffset[1] * factor + 0.5);
        // Every box is rescaled, including those of items not sampled into a slot.
        for (int i = 0; i < boxes.length; i++) {
            boxes[i][0] = (int) (boxes[i][0] * factor + 0.5);
            boxes[i][1] = (int) (boxes[i][1] * factor + 0.5);
        }
        for (int i = 0; i < positions.length; i++) {
            positions[i][0] *= factor;
            positions[i][1] *= factor;
        }
    }

}
