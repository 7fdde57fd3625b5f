package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.util.Arrays;
import java.util.Random;

/**
 * Used for arbitrary shapes. The shape is made of the dark pixels of a
 * grayscale image.
 */
public class ImageShape extends ShapeFitter {

    /**
     * {@link #image} is the current version of the shape
     */
    protected BufferedImage image = null,

    /**
     * {@link #originalImage} is the image as given to the constructor, used
     * for comparison
     */
    originalImage = null;

    /**
     * Screen pixels per image pixel; a screen point is an image coordinate times scale plus
     * offset.
     */
    protected double scale = 1;

    /**
     * Screen position of the image's top-left corner, in whole pixels.
     */
    protected int[] offset = { 0, 0 };

    // All the following variables are related to assigning centroids in
    // the shape.
    private boolean[] inkMask = null;

    /**
     * Row stride of inkMask and integralImage. Both are row-major with index y * imageWidth + x,
     * and inkMask is true where a pixel is dark.
     */
    private int imageWidth;

    /**
     * Filled by computeCentroids and read by step.
     */
    private int[] integralImage = null;

    /**
     * Gray values from 0 to 128 count as dark ink. The threshold is shared by every instance.
     */
    private static int darkThreshold = 128;

    protected ImageShape() {
    }

    /**
     * Converts the image to an opaque grayscale image on a white background;
     * a missing image becomes a blank white square.
     */
    public ImageShape(BufferedImage image) {
        // Every later method casts the raster to DataBufferByte and reads one byte per pixel, so
        // the image must be opaque TYPE_BYTE_GRAY.
        if (image == null) {
            // The blank square has no dark pixels, so update later substitutes an image with a
            // single dark pixel.
            image = new BufferedImage(100, 100, BufferedImage.TYPE_BYTE_GRAY);
            Graphics2D g = image.createGraphics();
            g.setPaint(Color.white);
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            g.dispose();
        } else if (image.getType() != BufferedImage.TYPE_BYTE_GRAY
                || image.getTransparency() != Transparency.OPAQUE) {
            // Draw the image onto a white grayscale canvas
            BufferedImage temp = new BufferedImage(image.getWidth(),
                    image.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
            Graphics2D g = temp.createGraphics();
            g.setPaint(Color.white);
            g.fillRect(0, 0, temp.getWidth(), temp.getHeight());
            // Transparent areas keep the white fill, so they count as background rather than ink.
            g.drawImage(image, 0, 0, null);
            g.dispose();
            image = temp;
        }

        this.image = image;
        // Methods below replace image rather than drawing into this reference, so equals always
        // sees the shape as constructed.
        this.originalImage = image;
    }

    @Override
    public double evaluate(int[] screenDim, double[] shapeDim, int numShapes,
            double spacing) {
        /***************************************************************
         * Without shapes there is nothing to fit; a single shape or a
         * non-positive spacing just fills the screen.
         ***************************************************************/
        if (numShapes == 0 || shapeDim[0] == 0 || shapeDim[1] == 0)
            return 1;

        if (numShapes == 1 || spacing <= 0)
            return Math.min(screenDim[0] / shapeDim[0], screenDim[1]
                    / shapeDim[1]);

        /***************************************************************
         * The scale at which {@link #image} fits the screen.
         ***************************************************************/
        double shapeScale = Math.min((double) screenDim[0] / image.getWidth(),
                (double) screenDim[1] / image.getHeight());

        // The last entry holds the dark pixel count D. carea is sqrt(D * shapeScale² / (numShapes
        // * spacing² * w * h)); e.g. D 10000, shapeScale 2, 100 shapes, spacing 1 and 10x10
        // objects give 2.
        int[] integralImage = buildIntegral();

        // First estimate of the object scale from the number of dark pixels
        double carea = Math
                .sqrt(((double) integralImage[integralImage.length - 1])
                        * shapeScale * shapeScale / numShapes / spacing / spacing
                        / shapeDim[0] / shapeDim[1]);

        /***************************************************************
         * Find the alpha value of the shape, or the ratio of the size on
         * screen to the image size, leaving room for one object.
         ***************************************************************/
        double alpha = Math.min((screenDim[0] - carea * shapeDim[0])
                / image.getWidth(), (screenDim[1] - carea * shapeDim[1])
                / image.getHeight());
        // optImgDim is one object in image pixels at alpha. If objects are wider than the screen,
        // alpha turns negative and these sizes fall to zero or below.
        int[] optImgDim = new int[] {
                (int) Math.round(carea * shapeDim[0] / alpha),
                (int) Math.round(carea * shapeDim[1] / alpha) };

        double value = 0;
        // Non-positive sizes skip countPlacements, whose neighbour arrays need a length of at
        // least one.
        if (optImgDim[0] > 0 && optImgDim[1] > 0) {
            value = countPlacements(integralImage, optImgDim);
            value = Math.sqrt(value * alpha * alpha / numShapes / spacing
                    / spacing / shapeDim[0] / shapeDim[1]);
        } else {
            value = Math.min(screenDim[0] / shapeDim[0], screenDim[1]
                    / shapeDim[1]) / 2;
        }
        return value;
    }

    @Override
    public void setCanvasSize(int[] canvasSize, double[] shapeDim) {
        this.canvasSize = canvasSize;

        if (shapeDim[0] == 0 || shapeDim[1] == 0)
            return;

        // Half the object size is reserved on each side before the image is fitted.
        offset = new int[] { (int) Math.round(shapeDim[0] / 2),
                (int) Math.round(shapeDim[1] / 2) };

        if (offset[0] < 0)
            offset[0] = 0;
        if (offset[1] < 0)
            offset[1] = 0;

        // E.g. canvasSize 200x100, image 50x50 and shapeDim 20x20 give offset 10 and scale
        // min(180/50, 80/50) = 1.6. The offset then becomes (60, 10), centring the image.
        scale = Math.min((double) (canvasSize[0] - 2 * offset[0])
                / image.getWidth(), (double) (canvasSize[1] - 2 * offset[1])
                / image.getHeight());
        // When the margins use up the whole canvas, the image is fitted without them.
        if (scale <= 0)
            scale = Math.min((double) canvasSize[0] / image.getWidth(),
                    (double) canvasSize[1] / image.getHeight());

        offset = new int[] {
                (int) Math.round((canvasSize[0] - scale * image.getWidth()) / 2),
                (int) Math.round((canvasSize[1] - scale * image.getHeight()) / 2) };
    }

    @Override
    public final void update(double aspectRatio, double objDim[], int shapes,
            double spacing) {
        // With no objects, the canvas size collapses to zero.
        if (shapes == 0 || objDim[0] == 0 || objDim[1] == 0) {
            canvasSize = new int[] { 0, 0 };
            return;
        }

        offset = new int[] { (int) Math.round(objDim[0] / 2),
                (int) Math.round(objDim[1] / 2) };

        if (offset[0] < 0)
            offset[0] = 0;
        if (offset[1] < 0)
            offset[1] = 0;

        double scale = spacing;
        int[] integralImage;
        int dilatedTotal = -1;
        while (true) {
            integralImage = buildIntegral();

            int total = integralImage[integralImage.length - 1];
            // With no ink, an object-sized white image with one black centre pixel takes over and
            // the scale is fixed at 1.
            if (total == 0) {
                image = new BufferedImage((int) Math.ceil(objDim[0]),
                        (int) Math.ceil(objDim[1]), BufferedImage.TYPE_BYTE_GRAY);
                Graphics2D g = image.createGraphics();
                g.setPaint(Color.white);
                g.fillRect(0, 0, image.getWidth(), image.getHeight());
                g.dispose();
                image.setRGB(image.getWidth() / 2, image.getHeight() / 2, 0);
                scale = 1;
                break;
            }

            // E.g. 10 shapes, 20x20 objects, scale 1 and 1000 dark pixels give sqrt(10 / (1000 /
            // 400)) = 2.
            double optScale = Math.sqrt(shapes
                    / (total / (objDim[0] * objDim[1] * scale * scale)));
            optScale = Math.max(optScale, 1); // Scale is at least one.

            // Very sparse ink is thickened by one 2x2 dilation pass, and the estimate is redone
            // with a new integral image. Once a pass adds no ink, the ink is used as it is.
            if (optScale > 50 && total > dilatedTotal) {
                dilatedTotal = total;
                // We had better blur this image first

                int[] blurDim = new int[] { 2, 2 };
                // A fresh raster leaves originalImage unchanged for equals. The integral image
                // still holds the old pixels, so reading and writing never overlap.
                if (image == originalImage) {
                    image = new BufferedImage(originalImage.getWidth(),
                            originalImage.getHeight(), originalImage.getType());
                }

                byte[] imageData = ((DataBufferByte) image.getRaster()
                        .getDataBuffer()).getData();
                int imgWidth = image.getWidth();

                for (int x = 0; x < image.getWidth(); x++) {
                    // x0 may be -1, which counts as outside the image
                    int x0 = x - blurDim[0] / 2, x1 = Math.min(x - blurDim[0]
                            / 2 + blurDim[0], image.getWidth() - 1);

                    for (int y = 0; y < image.getHeight(); y++) {
                        // y0 may be -1, which counts as outside the image
                        int y0 = y - blurDim[1] / 2, y1 = Math.min(y
                                - blurDim[1] / 2 + blurDim[1], image
                                .getHeight() - 1);

                        // Counts dark pixels in columns x0+1..x1 and rows y0+1..y1, i.e. x..x+1
                        // and y..y+1; e.g. x = 5 covers columns 5 and 6. Any ink there turns the
                        // pixel black, otherwise white.
                        int sum = integralImage[y1 * imgWidth + x1]
                                - (y0 < 0 ? 0 : integralImage[y0 * imgWidth
                                        + x1])
                                - (x0 < 0 ? 0 : integralImage[y1 * imgWidth
                                        + x0])
                                + (x0 >= 0 && y0 >= 0 ? integralImage[y0
                                        * imgWidth + x0] : 0);
                        imageData[y * imgWidth + x] = (byte) (sum > 0 ? 0 : 255);
                    }
                }

                // Dilation only adds ink, so total grows or stays; a total that stays ends the
                // passes.
                continue;
            }

            int[] optDim = new int[] { (int) Math.round(objDim[0] / optScale),
                    (int) Math.round(objDim[1] / optScale) };
            // optDim rounds to zero when objects are smaller than one image pixel. The image is
            // then doubled below and the loop retried.
            if (optDim[0] > 0 && optDim[1] > 0) {
                // Corrects optScale by the effective area from countPlacements instead of the raw
                // dark pixel count.
                scale = optScale
                        * Math.sqrt(shapes
                                / (countPlacements(integralImage, optDim)
                                        / (objDim[0] / optScale * objDim[1]
                                                / optScale * scale * scale)));
                break;
            }

            // The image is too small for the objects: double its size
            BufferedImage img = new BufferedImage(image.getWidth() << 1,
                    image.getHeight() << 1, image.getType());
            // Doubling each side roughly quadruples the dark count, halving optScale and doubling
            // optDim on the next pass.
            Graphics2D g = img.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                    RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            g.drawImage(image, 0, 0, img.getWidth(), img.getHeight(), null);
            g.dispose();
            image = img;
        }

        this.scale = scale;
        // This reads the canvasSize from before this call, as it is replaced only below.
        if (this.scale <= 0)
            this.scale = Math.min((double) canvasSize[0] / image.getWidth(),
                    (double) canvasSize[1] / image.getHeight());

        // Canvas size is the scaled image plus the margin on both sides.
        canvasSize = new int[] {
                (int) Math.ceil(image.getWidth() * this.scale + 2 * offset[0]),
                (int) Math.ceil(image.getHeight() * this.scale + 2 * offset[1]) };

        if (aspectRatio > 0) {
            // E.g. 130x100 with aspect ratio 1.6 becomes 160x100. The image is then recentred in
            // the widened canvas.
            if (canvasSize[0] / (double) canvasSize[1] < aspectRatio) {

                // Stretch horizontally
                canvasSize[0] = (int) Math.round(canvasSize[1] * aspectRatio);

            } else {

                // Stretch vertically
                canvasSize[1] = (int) Math.round(canvasSize[0] / aspectRatio);

            }

            offset = new int[] {
                    (int) Math.round((canvasSize[0] - this.scale
                            * image.getWidth()) / 2),
                    (int) Math.round((canvasSize[1] - this.scale
                            * image.getHeight()) / 2) };
        }
    }

    @Override
    public final int assign(int[] screenDim, double[] objDim, double spacing) {
        if (objDim[0] == 0 || objDim[1] == 0)
            return 0;

        if (spacing == 0)
            return 1;

        int[] integralImage = buildIntegral();

        // Effective dark area divided by the area of one object, both in image pixels after
        // dividing by this.scale.
        // An object under half an image pixel still takes one pixel, as countPlacements needs.
        return (int) Math.round(countPlacements(integralImage,
                new int[] { Math.max((int) Math.round(objDim[0] / this.scale), 1),
                        Math.max((int) Math.round(objDim[1] / this.scale), 1) })
                / (objDim[0] / this.scale * objDim[1] / this.scale * spacing * spacing));
    }

    /**
     * Entry (x, y) counts dark pixels with column <= x and row <= y; the last entry is the total.
     * Columns x0+1..x1 and rows y0+1..y1 then hold I(x1,y1) - I(x1,y0) - I(x0,y1) + I(x0,y0), with
     * terms at index -1 taken as 0.
     */
    private int[] buildIntegral() {
        // Build the integral image of the dark pixels
        byte[] pixels = ((DataBufferByte) image.getRaster().getDataBuffer())
                .getData();
        int[] integralImage = new int[pixels.length];

        int imgWidth = image.getWidth();

        Arrays.fill(integralImage, 0);

        // Each entry needs its left and upper neighbours. Both loops run upward, so those are
        // already filled.
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                int value = (pixels[y * imgWidth + x] & 0xFF) <= darkThreshold ? 1 : 0;
                integralImage[y * imgWidth + x] = value
                        + (y > 0 ? integralImage[(y - 1) * imgWidth + x] : 0)
                        + (x > 0 ? integralImage[y * imgWidth + x - 1] : 0)
                        - (x > 0 && y > 0 ? integralImage[(y - 1) * imgWidth
                                + x - 1] : 0);
            }
        }

        return integralImage;
    }

    /*******************************************************************
     * Estimates how many boxes of size optImgDim fit into the shape, rounded
     * to the nearest integer.
     *********************************************************************/
    private int countPlacements(int[] integralImage, int[] optImgDim) {

        int[] imgDim = new int[] { image.getWidth(), image.getHeight() };
        int[] intersectionGrid = new int[imgDim[0] * imgDim[1]];
        Arrays.fill(intersectionGrid, 0);

        // Each box starts halfDim before its pixel, so it always contains that pixel; e.g. width 4
        // gives halfDim 2 and columns x-1..x+2.
        int[] halfDim = new int[] { (optImgDim[0] + 1) / 2,
                (optImgDim[1] + 1) / 2 };
        int maxScore = 0;

        byte[] pixels = ((DataBufferByte) image.getRaster().getDataBuffer())
                .getData();

        for (int x = 0; x < imgDim[0]; x++) {
            int x0, x1;
            x1 = Math.min((x0 = x - halfDim[0]) + optImgDim[0], imgDim[0] - 1);
            for (int y = 0; y < imgDim[1]; y++) {
                // An intersection grid is the sum of all dark pixels where
                // the image would be placed in a coordinate - these values
                // will be compared to any neighbors
                int y0, y1;
                y1 = Math.min((y0 = y - halfDim[1]) + optImgDim[1], imgDim[1] - 1);

                int index = y * imgDim[0] + x;

                // Light pixels keep a grid value of 0 and are skipped in the second pass.
                if ((pixels[index] & 0xFF) > darkThreshold)
                    continue;
                int total = integralImage[y1 * imgDim[0] + x1]
                        - (y0 < 0 ? 0 : integralImage[y0 * imgDim[0] + x1])
                        - (x0 < 0 ? 0 : integralImage[y1 * imgDim[0] + x0])
                        + (x0 >= 0 && y0 >= 0 ? integralImage[y0 * imgDim[0]
                                + x0] : 0);

                if (total > 0) {
                    intersectionGrid[index] = total;

                    if (total > maxScore)
                        maxScore = total;
                }
            }
        }

        // Neighbour offsets in the order 0, 1, -1, 2, -2, ...
        int[] rowVisit = new int[optImgDim[0]], colVisit = new int[optImgDim[1]];
        // Java takes the array index before the right side, so i there is already incremented.
        // Length 5 gives 0, 1, -1, 2, -2.
        rowVisit[0] = 0;
        int i = 1;
        while (i < rowVisit.length) {
            rowVisit[i++] = (i + 1) / 2;
            if (i < rowVisit.length)
                rowVisit[i++] = -i / 2;
        }
        colVisit[0] = 0;
        i = 1;
        while (i < colVisit.length) {
            colVisit[i++] = (i + 1) / 2;
            if (i < colVisit.length)
                colVisit[i++] = -i / 2;
        }

        double area = 0;
        for (int x = 0; x < imgDim[0]; x++) {
            for (int y = 0; y < imgDim[1]; y++) {
                int index = y * imgDim[0] + x;
                if (intersectionGrid[index] <= 0)
                    continue;

                int maxIntersectionArea = 0;
                // Offset (0, 0) comes first, and a dark pixel's own box is non-zero, so
                // maxIntersectionArea ends above zero. The search stops early once the global
                // maximum appears.
                search: for (int dx = 0; dx < rowVisit.length; dx++) {
                    int xPos = x + rowVisit[dx];
                    if (xPos < 0 || xPos >= imgDim[0])
                        continue;

                    for (int dy = 0; dy < colVisit.length; dy++) {
                        int yPos = y + colVisit[dy];
                        if (yPos < 0 || yPos >= imgDim[1])
                            continue;

                        index = yPos * imgDim[0] + xPos;
                        if (intersectionGrid[index] <= maxIntersectionArea)
                            continue;

                        maxIntersectionArea = intersectionGrid[index];
                        if (maxIntersectionArea != maxScore)
                            continue;

                        break search;
                    }
                }

                // Each dark pixel adds 1 / (ink in its best nearby box).
                area += 1d / maxIntersectionArea;
            }
        }

        // E.g. 100 dark pixels whose best 5x5 boxes hold 25 ink each give 100. With 5 ink each the
        // result is 500, so sparse ink counts as a larger area.
        return (int) Math.round(area * optImgDim[0] * optImgDim[1]);
    }

    @Override
    public final double[][] computeCentroids(int numPoints, double[] objDim) {
        // One centroid at the origin, whatever numPoints is.
        if (numPoints == 0 || objDim[0] == 0 || objDim[1] == 0)
            return new double[1][2];

        // Resample the image to the display scale, capped at 2.5e7 pixels.
        if (scale > 1) {

            long area = image.getWidth() * image.getHeight();
            double newScale = scale;
            // E.g. a 1000x1000 image at scale 10 would need 1e8 pixels. newScale drops to 5
            // (5000x5000), and scale keeps the remaining factor 2.
            if (area * scale * scale > 25000000)
                newScale = Math.sqrt(25000000 / (double) area);

            int[] newDim = new int[] {
                    (int) Math.round(image.getWidth() * newScale),
                    (int) Math.round(image.getHeight() * newScale) };
            BufferedImage newImage = new BufferedImage(newDim[0], newDim[1],
                    image.getType());
            Graphics2D g = newImage.createGraphics();
            g.setPaint(Color.white);
            g.fillRect(0, 0, newImage.getWidth(), newImage.getHeight());
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                    RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            g.drawImage(image, 0, 0, newImage.getWidth(), newImage.getHeight(),
                    null);
            image = newImage;
            // Without the cap, scale becomes 1, so one image pixel maps to one screen pixel.
            scale /= newScale;
        }

        byte[] pixels = ((DataBufferByte) image.getRaster().getDataBuffer())
                .getData();
        this.inkMask = new boolean[pixels.length];
        for (int i = 0; i < this.inkMask.length; i++) {
            this.inkMask[i] = (pixels[i] & 0xFF) <= darkThreshold;
        }

        imageWidth = image.getWidth();
        integralImage = buildIntegral();

        // From here the shape lives only in inkMask, imageWidth and integralImage, and getImage
        // returns null.
        image = null;

        /***************************************************************
         * Find all the indexes of the dark image pixels.
         ***************************************************************/
        int total = 0;
        for (int i = 0; i < this.inkMask.length; i++) {
            total += this.inkMask[i] ? 1 : 0;
        }

        int[] inkIndexes;
        // With no ink, the middle pixel becomes the only candidate.
        if (total == 0) {
            inkIndexes = new int[1];
            inkIndexes[0] = this.inkMask.length / 2;
            this.inkMask[this.inkMask.length / 2] = true;
        } else {
            inkIndexes = new int[total];

            total = 0;
            for (int i = 0; i < this.inkMask.length; i++) {
                if (this.inkMask[i]) {
                    inkIndexes[total++] = i;
                }
            }
        }

        /***************************************************************
         * Randomly pick <numPoints> number of points on the shape.
         ***************************************************************/
        double[][] centroids = new double[numPoints][2];
        // Points are drawn with replacement, so two centroids can share a pixel.
        Random r = new Random();
        for (int i = 0; i < numPoints; i++) {
            int index = inkIndexes[r.nextInt(inkIndexes.length)];
            // Image column and row times scale plus offset give screen coordinates.
            centroids[i][0] = index % imageWidth * scale + offset[0];
            centroids[i][1] = index / imageWidth * scale + offset[1];
        }

        return centroids;
    }

    /*******************************************************************
     * Moves a point onto the shape, then greedily towards neighbouring
     * positions whose box covers more dark pixels.
     *
     * @param position
     *            The position of the point, updated in place
     * @param marginAnchor
     *            Together with the margin, how far the point has to stay
     *            away from the edges of the canvas.
     * @param objDim
     *            The dimensions of the object.
     * @param margin
     *            The amount of margin added to the shape.
     * @param snappingDistance
     *            Only used for values that are not read.
     * @return Always 0.
     *********************************************************************/
    @Override
    public final int step(double[] position, double[] marginAnchor,
            int[] objDim, int[] margin, double[] snappingDistance) {

        // When the object with its margins does not fit, position is returned unchanged.
        if (objDim[0] + margin[0] * 2 >= canvasSize[0] - offset[0]
                || objDim[1] + margin[1] * 2 >= canvasSize[1] - offset[1])
            return 0;

        int bottomLeft[] = new int[] { (int) Math.round(position[0]
                - snappingDistance[0]), (int) Math.round(position[1]
                - snappingDistance[1]) };
        // Object plus margins in image pixels, rounded up.
        int dim[] = new int[] {
                (int) Math.ceil((objDim[0] + margin[0] * 2) / scale),
                (int) Math.ceil((objDim[1] + margin[1] * 2) / scale) };
        double boxScale[] = new double[] { snappingDistance[0] / scale,
                snappingDistance[1] / scale };

        // Height follows from the mask length, since inkMask is row-major.
        int imgDim[] = new int[] { imageWidth, inkMask.length / imageWidth };

        int maxX = Math.min(canvasSize[0], (int) Math.ceil(marginAnchor[0]
                + margin[0]));
        int maxY = Math.min(canvasSize[1], (int) Math.ceil(marginAnchor[1]
                + margin[1]));

        int minX = Math.max(0, canvasSize[0] - maxX - 1);
        int minY = Math.max(0, canvasSize[1] - maxY - 1);

        // Normalize position
        position[0] = Math.min(Math.max(position[0], maxX), minX);
        position[1] = Math.min(Math.max(position[1], maxY), minY);

        // Find the intersection of the bounding box and the image definition
        // in the new coordinate system
        int maxIntersectX = (int) Math.max((maxX - offset[0]) / scale, 0);
        int maxIntersectY = (int) Math.max((maxY - offset[1]) / scale, 0);
        int minIntersectX = (int) Math.min((minX - offset[0]) / scale,
                imgDim[0] - 1);
        int minIntersectY = (int) Math.min((minY - offset[1]) / scale,
                imgDim[1] - 1);

        // X and Y are the point in image pixels.
        int X = (int) Math.round((position[0] - offset[0]) / scale);
        int Y = (int) Math.round((position[1] - offset[1]) / scale);

        if (X < maxIntersectX || X > minIntersectX || Y < maxIntersectY
                || Y > minIntersectY) {
            X = Math.min(Math.max(X, maxIntersectX), minIntersectX);
            Y = Math.min(Math.max(Y, maxIntersectY), minIntersectY);

            position[0] = Math.min(Math.max(X * scale + offset[0], maxX), minX);
            position[1] = Math.min(Math.max(Y * scale + offset[1], maxY), minY);
        }

        if (!inkMask[Y * imageWidth + X]) {
            // We are not on the shape -- move to the nearest dark pixel.
            double radius = Double.MAX_VALUE;
            int[] centroid = new int[] { X, Y };

            int maxDist = Math.max(imgDim[0], imgDim[1]);
            // Scans square rings of growing radius i (top, bottom, left and right sides) within
            // the intersect bounds.
            for (int i = 1; i < maxDist; i++) {
                if (maxIntersectY <= Y - i && Y - i <= minIntersectY) {
                    for (int x = Math.max(X - i, maxIntersectX); x <= Math.min(
                            X + i, minIntersectX); x++) {
                        if (!inkMask[(Y - i) * imageWidth + x])
                            continue;

                        double newDist = (X - x) * (X - x) + i * i;
                        if (newDist < radius) {
                            radius = newDist;
                            centroid[0] = x;
                            centroid[1] = Y - i;
                        }
                    }
                }

                if (maxIntersectY <= Y + i && Y + i <= minIntersectY) {
                    for (int x = Math.max(X - i, maxIntersectX); x <= Math.min(
                            X + i, minIntersectX); x++) {
                        if (!inkMask[(Y + i) * imageWidth + x])
                            continue;

                        double newDist = (X - x) * (X - x) + i * i;
                        if (newDist < radius) {
                            radius = newDist;
                            centroid[0] = x;
                            centroid[1] = Y + i;
                        }
                    }
                }

                if (maxIntersectX <= X - i && X - i <= minIntersectX) {
                    for (int y = Math.max(Y - i, maxIntersectY); y <= Math.min(
                            Y + i, minIntersectY); y++) {
                        if (!inkMask[y * imageWidth + X - i])
                            continue;

                        double newDist = i * i + (Y - y) * (Y - y);
                        if (newDist < radius) {
                            radius = newDist;
                            centroid[0] = X - i;
                            centroid[1] = y;
                        }
                    }
                }

                if (maxIntersectX <= X + i && X + i <= minIntersectX) {
                    for (int y = Math.max(Y - i, maxIntersectY); y <= Math.min(
                            Y + i, minIntersectY); y++) {
                        if (!inkMask[y * imageWidth + X + i])
                            continue;

                        double newDist = i * i + (Y - y) * (Y - y);
                        if (newDist < radius) {
                            radius = newDist;
                            centroid[0] = X + i;
                            centroid[1] = y;
                        }
                    }
                }

                // Any pixel on a later ring is at least (i+1)² away, so a hit at distance² <= i²
                // cannot be beaten. If nothing dark is found, the point keeps X and Y.
                if (radius <= i * i)
                    break;
            }

            position[0] = Math.min(Math.max(centroid[0] * scale + offset[0],
                    maxX), minX);
            position[1] = Math.min(Math.max(centroid[1] * scale + offset[1],
                    maxY), minY);
            X = centroid[0];
            Y = centroid[1];
        }

        /***************************************************************
         * Step to a position with maximum score. Nothing to do if the box
         * around the point is already completely dark.
         ***************************************************************/
        int[] halfDim = new int[] { (dim[0] - 1) / 2, (dim[1] - 1) / 2 };

        // halfDim = (dim - 1) / 2, so dim 7 gives a 7-wide box and dim 6 a 5-wide box.
        if (halfDim[0] > minIntersectX || halfDim[1] > minIntersectY)
            return 0;

        int x0, x1, y0, y1;
        // x0 and y0 sit one before the box, since the integral-image sum excludes them; -1 stands
        // before column or row 0.
        x0 = Math.max(X - halfDim[0] - 1, -1);
        x1 = Math.min(X + halfDim[0], minIntersectX);
        y0 = Math.max(Y - halfDim[1] - 1, -1);
        y1 = Math.min(Y + halfDim[1], minIntersectY);

        int baseScore = integralImage[y1 * imageWidth + x1]
                - (y0 < 0 ? 0 : integralImage[y0 * imageWidth + x1])
                - (x0 < 0 ? 0 : integralImage[y1 * imageWidth + x0])
                + (x0 >= 0 && y0 >= 0 ? integralImage[y0 * imageWidth + x0] : 0);
        // A full count means every pixel under the box is dark.
        if (baseScore == (halfDim[0] * 2 + 1) * (halfDim[1] * 2 + 1)) {
            return 0;
        }

        // The eight neighbouring moves.
        int[][] centroidGrid = new int[][] { { 1, 0 }, { 0, 1 }, { 1, 1 },
                { 1, -1 }, { -1, 0 }, { 0, -1 }, { -1, -1 }, { -1, 1 } };

        // The minimum gain in score needed for a move in each direction.
        int[] interrupted = new int[centroidGrid.length];
        // Horizontal moves (0, 4) need two thirds of objDim[1], vertical ones (1, 5) two thirds of
        // objDim[0], and diagonals the larger. E.g. 30x12 gives 8, 20 and 20.
        interrupted[0] = (int) Math.ceil(objDim[1] * (2 / 3d));
        interrupted[1] = (int) Math.ceil(objDim[0] * (2 / 3d));
        interrupted[2] = Math.max(interrupted[0], interrupted[1]);
        interrupted[3] = interrupted[2];
        interrupted[4] = interrupted[0];
        interrupted[5] = interrupted[1];
        interrupted[6] = interrupted[2];
        interrupted[7] = interrupted[3];

        // The centre can drift at most halfDim from where it started.
        int[] minBox = new int[] { Math.max(X - halfDim[0], maxIntersectX),
                Math.max(Y - halfDim[1], maxIntersectY) };
        int[] maxBox = new int[] { Math.min(X + halfDim[0], minIntersectX),
                Math.min(Y + halfDim[1], minIntersectY) };

        int centerX = X;
        int centerY = Y;
        int[] box = new int[2];

        int currentScore = baseScore;
        // currentScore rises strictly on every move and is bounded by the box area, so the loop
        // ends.
        while (true) {
            // Find the maximum scoring neighbor
            int maxScore = currentScore;
            int maxScoreInvalidates = 0;
            for (int i = 0; i < centroidGrid.length; i++) {
                int boxX = centerX + centroidGrid[i][0];
                int boxY = centerY + centroidGrid[i][1];

                if (boxX < minBox[0] || boxX > maxBox[0]
                        || boxY < minBox[1] || boxY > maxBox[1])
                    continue;

                x0 = Math.max(boxX - halfDim[0] - 1, -1);
                x1 = Math.min(boxX + halfDim[0], imgDim[0] - 1);
                y0 = Math.max(boxY - halfDim[1] - 1, -1);
                y1 = Math.min(boxY + halfDim[1], imgDim[1] - 1);

                int score = integralImage[y1 * imageWidth + x1]
                        - (y0 < 0 ? 0 : integralImage[y0 * imageWidth + x1])
                        - (x0 < 0 ? 0 : integralImage[y1 * imageWidth + x0])
                        + (x0 >= 0 && y0 >= 0 ? integralImage[y0 * imageWidth
                                + x0] : 0);

                if (score < maxScore || score < currentScore + interrupted[i])
                    continue;

                if (score > maxScore) {
                    maxScoreInvalidates = 0;
                } else {
                    // Randomly choose between equivalent scores
                    maxScoreInvalidates++;
                    // The k-th extra tie replaces the current pick with chance 1/(k+1), giving
                    // every tied neighbour the same chance.
                    if (Math.random() > 1 / (double) (maxScoreInvalidates + 1))
                        continue;
                }

                maxScore = score;
                box[0] = boxX;
                box[1] = boxY;
            }
            if (maxScore > currentScore) {
                centerX = box[0];
                centerY = box[1];
                currentScore = maxScore;
            } else {
                break;
            }
        }

        // Move the point to the best position found
        if (centerX != X || centerY != Y) {
            position[0] = Math.min(Math.max(centerX * scale + offset[0], maxX), minX);
            position[1] = Math.min(Math.max(centerY * scale + offset[1], maxY), minY);
        }

        // Always 0; only position carries the result.
        return 0;
    }

    public final BufferedImage getImage() {
        return image;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ImageShape))
            return false;

        BufferedImage i2 = ((ImageShape) o).originalImage;

        // Equality depends only on the constructed image's size and bytes, not on later scaling or
        // placement.
        if (this.originalImage == null || i2 == null
                || this.originalImage.getWidth() != i2.getWidth()
                || this.originalImage.getHeight() != i2.getHeight())
            return false;

        // Both images are stored as bytes, so compare the raw image data.
        byte[] inkMask1 = ((DataBufferByte) this.originalImage.getRaster()
                .getDataBuffer()).getData();
        byte[] inkMask2 = ((DataBufferByte) i2.getRaster().getDataBuffer())
                .getData();

        if (inkMask1.length != inkMask2.length)
            return false;
        for (int i = 0; i < inkMask1.length; i++) {
            if (inkMask1[i] != inkMask2[i])
                return false;
        }

        return true;
    }

    /**
     * Equal shapes have images of the same size, so the size alone gives their hash code.
     */
    @Override
    public int hashCode() {
        return originalImage == null ? 0 : originalImage.getWidth() * 31 + originalImage.getHeight();
    }
}
