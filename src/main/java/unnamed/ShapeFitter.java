/*
 * Abstract base for shape-layout strategies: subclasses implement centroids, assignment,
 * evaluation, stepping, updating and equality. The base itself only records the canvas size.
 */
package unnamed;

public abstract class ShapeFitter {

    /**
     * Null until setCanvasSize runs; package-private so subclasses here can read it.
     */
    int[] canvasSize;

    public abstract double[][] computeCentroids(int numPoints, double[] objDim);

    public abstract int assign(int[] screenDim, double[] objDim, double spacing);

    public abstract double evaluate(int[] screenDim, double[] objDim, int numShapes, double spacing);

    public abstract int step(double[] position, double[] marginAnchor, int[] objDim, int[] margin, double[] snappingDistance);

    public void setCanvasSize(int[] canvasSize, double[] objDim) {
        // The caller's array is stored by reference, so later changes to it show through.
        this.canvasSize = canvasSize;
    }

    public abstract void update(double aspectRatio, double[] objDim, int shapes, double spacing);

    @Override
    public abstract boolean equals(Object other);
}
