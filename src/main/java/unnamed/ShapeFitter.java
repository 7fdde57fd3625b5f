package unnamed;

public abstract class ShapeFitter {

    int[] assignments;

    public abstract double[][] computeCentroids(int k, double[] canvas);

    public abstract int assign(int[] labels, double[] canvas, double param1);

    public abstract double evaluate(int[] labels, double[] canvas, int k2, double param_smoothing);

    public abstract int step(double[] values, double[] centers, int[] labels, int[] counts, double[] distances);

    /**
     * Keeps the caller's array itself rather than a copy, so later changes to it show through.
     */
    public void setAssignments(int[] assignments, double[] clusters) {
        this.assignments = assignments;
    }

    public abstract void update(double param, double[] png, int width, double height_or_max);

    /**
     * Redeclared abstract so every subclass must define its own equality.
     */
    @Override
    public abstract boolean equals(Object other);
}
