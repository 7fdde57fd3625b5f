package unnamed;

import java.util.Random;

/**
 * Aspect-ratio-preserving layout.
 * 
 * @see ShapeFitter
 */
public final class RatioLayout extends ShapeFitter {
	/** {@link ShapeFitter#evaluate} */
	@Override
	public final double evaluate(final int[] boundingBox, final double[] imageSize, final int imageCount, final double spacing) {
		// No images or a zero image side gives scale 1.0, which also keeps the divisions below
		// from dividing by zero.
		if (imageCount == 0 || imageSize[0] == 0.0 || imageSize[1] == 0.0) {
			return 1.0;
		}
		else if (imageCount == 1) {
			// When we have one image
			return Math.min(boundingBox[0] / imageSize[0], boundingBox[1] / imageSize[1]);
		}
		else {
			// Positive root of a quadratic in the scale
			final double a = Math.pow(Math.sqrt(imageCount + 1) - 1.0, 2.0) * spacing * spacing - 1.0;
			// The scale is the positive root of a*s^2 + b*s + c = 0. For example, 3 images,
			// padding 0.5, a 100x100 box and 10x10 images give a = -0.75, b = 20, c = -100 and
			// scale about 6.67. When a is 0 (3 images at padding 1) the equation is linear.
			final double b = boundingBox[0] / imageSize[0] + boundingBox[1] / imageSize[1];
			final double c = -boundingBox[0] * boundingBox[1] / imageSize[0] / imageSize[1];
			return a == 0 ? -c / b : (-b + Math.sqrt(b * b - 4 * a * c)) / 2 / a;
		}
	}

	/** {@link ShapeFitter#update} */
	@Override
	public final void update(final double aspectRatio, final double[] imageSize, final int imageCount, final double spacing) {
		// With nothing measurable to lay out, the bounds collapse to 0x0.
		if (imageCount == 0 || imageSize[0] == 0.0 || imageSize[1] == 0.0) {
			canvasSize = new int[] { 0, 0 };
		}
		else {
			if (aspectRatio <= 0) {
				// If user hasn't specified an aspect ratio, we figure one out
				final double scale;
				if (imageCount == 1) {
					// Simple case of one image does not need any complex calculations
					scale = 1;
				}
				else {
					// For example, 3 images with padding 0.5 give 1 + 0.5 * (2 - 1) = 1.5, so a
					// 100x80 image gives 150x120 bounds.
					scale = 1 + spacing * (Math.sqrt(imageCount + 1) - 1.0);
				}
				canvasSize = new int[] { (int) Math.round(imageSize[0] * scale), (int) Math.round(imageSize[1] * scale) };
			}
			else {
				// Otherwise we use the given aspect ratio to figure out the size
				if (imageCount == 1) {
					canvasSize = new int[] { (int) Math.round(imageSize[0]), (int) Math.round(imageSize[1]) };
					// Just fit a single image into the aspect ratio
					if ((double) canvasSize[0] / canvasSize[1] < aspectRatio) {
						canvasSize[0] = (int) Math.round(canvasSize[1] * aspectRatio);
					}
					else {
						canvasSize[1] = (int) Math.round(canvasSize[0] / aspectRatio);
					}
				}
				else {
					// (aspectRatio * d - width) * (d - height) = imageCount * padding^2 * width * height
					// (quadratic in d; we want positive root, which is real for any padding)
					final double a = aspectRatio;
					final double b = -(imageSize[0] + aspectRatio * imageSize[1]);
					final double c = imageSize[0] * imageSize[1] * (1.0 - imageCount * spacing * spacing);
					// depth is the height. The width is then aspectRatio * depth, so the bounds
					// keep the requested ratio up to rounding.
					final double depth = (-b + Math.sqrt(b * b - 4 * a * c)) / 2 / a;
					canvasSize = new int[] { (int) Math.round(aspectRatio * depth), (int) Math.round(depth) };
				}
			}
		}
	}

	/** {@link ShapeFitter#assign} */
	@Override
	public final int assign(final int[] spaceAvailable, final double[] imageSize, final double spacing) {
		if (imageSize[0] == 0.0 || imageSize[1] == 0.0) {
			return 0;
		}
		// Each axis counts at least 1, so any non-zero image size yields at least one slot.
		final double rows = Math.max(((spaceAvailable[0] - imageSize[0]) / imageSize[0] / spacing), 1.0);
		final double cols = Math.max(((spaceAvailable[1] - imageSize[1]) / imageSize[1] / spacing), 1.0);
		return (int) Math.round(rows * cols);
	}

	/** {@link ShapeFitter#step} */
	@Override
	public final int step(final double[] pos, final double[] marginAnchor, final int[] objDim, final int[] margin, final double[] snappingDistance) {
		// Clamp the position between the two bounds and report which corner it sits in
		double[] leftBound = new double[2];
		leftBound[0] = Math.min(canvasSize[0], marginAnchor[0] + margin[0]);
		leftBound[1] = Math.min(canvasSize[1], marginAnchor[1] + margin[1]);
		// Right bound
		double[] rightBound = new double[2];
		rightBound[0] = Math.max(0, canvasSize[0] - leftBound[0] - 1);
		rightBound[1] = Math.max(0, canvasSize[1] - leftBound[1] - 1);
		// The min is applied after the max, so when leftBound exceeds rightBound the position ends
		// up at rightBound.
		pos[0] = Math.min(Math.max(pos[0], leftBound[0]), rightBound[0]);
		pos[1] = Math.min(Math.max(pos[1], leftBound[1]), rightBound[1]);
		// The corner codes are 1 for left/left, 2 for left/right, 3 for right/left and 4 for
		// right/right. Any edge-only or interior position gives 0.
		boolean[] atLeftBound = new boolean[] { pos[0] == leftBound[0], pos[1] == leftBound[1] };
		boolean[] atRightBound = new boolean[] { pos[0] == rightBound[0], pos[1] == rightBound[1] };
		if (atLeftBound[0] && atLeftBound[1]) {
			return 1;
		}
		else if (atLeftBound[0] && atRightBound[1]) {
			return 2;
		}
		else if (atRightBound[0] && atLeftBound[1]) {
			return 3;
		}
		else if (atRightBound[0] && atRightBound[1]) {
			return 4;
		}
		else {
			return 0;
		}
	}

	/** {@link ShapeFitter#computeCentroids} */
	@Override
	public final double[][] computeCentroids(final int k, final double[] imageSize) {
		final double[][] centroids;
		// An empty request or a zero-size image still returns one centroid at the origin, never an
		// empty array.
		if (k == 0 || imageSize[0] == 0.0 || imageSize[1] == 0.0) {
			centroids = new double[1][2];
		}
		else {
			centroids = new double[k][2];
			// Unseeded, so the centroids differ between runs. Random.nextInt throws unless both
			// bounds are positive.
			final Random rand = new Random();
			for (int i = 0; i < k; i++) {
				centroids[i][0] = rand.nextInt(canvasSize[0]);
				centroids[i][1] = rand.nextInt(canvasSize[1]);
			}
		}
		return centroids;
	}

	/** @return true for any other instance of this layout */
	@Override
	public final boolean equals(final Object o) {
		// No state is compared, so every RatioLayout equals every other regardless of bounds.
		return o instanceof RatioLayout;
	}

	/** @return the same value for every instance, as they are all equal */
	@Override
	public final int hashCode() {
		return RatioLayout.class.hashCode();
	}
}
