package mirivel.admixmusic.Library.Shadow.utilities;

import java.util.Comparator;

/**
 * A point in the plane, as GrahamScan uses it. Natural order is lowest y first, then lowest x.
 */
public class Point2D implements Comparable<Point2D> {
    // Orders points by polar angle around this point; for GrahamScan this point is the lowest.
    public final Comparator<Point2D> POLAR_ORDER = new PolarOrder();

    private final double x;
    private final double y;

    public Point2D(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double x() {
        return x;
    }

    public double y() {
        return y;
    }

    /**
     * +1 if a, b, c turn counterclockwise, -1 if clockwise, 0 if they are collinear.
     */
    public static int ccw(Point2D a, Point2D b, Point2D c) {
        double area2 = (b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x);
        if (area2 < 0) return -1;
        else if (area2 > 0) return +1;
        else return 0;
    }

    @Override
    public int compareTo(Point2D that) {
        if (this.y < that.y) return -1;
        if (this.y > that.y) return +1;
        if (this.x < that.x) return -1;
        if (this.x > that.x) return +1;
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (other == null || other.getClass() != this.getClass()) return false;
        Point2D that = (Point2D) other;
        return this.x == that.x && this.y == that.y;
    }

    @Override
    public int hashCode() {
        // Adding 0.0 turns -0.0 into 0.0, which equals treats as the same value.
        return 31 * Double.hashCode(x + 0.0) + Double.hashCode(y + 0.0);
    }

    private class PolarOrder implements Comparator<Point2D> {
        @Override
        public int compare(Point2D q1, Point2D q2) {
            double dx1 = q1.x - x;
            double dy1 = q1.y - y;
            double dx2 = q2.x - x;
            double dy2 = q2.y - y;

            int order;
            if (dy1 >= 0 && dy2 < 0) order = -1;          // q1 above, q2 below
            else if (dy2 >= 0 && dy1 < 0) order = +1;     // q1 below, q2 above
            else if (dy1 == 0 && dy2 == 0) {              // both level with this point
                if (dx1 >= 0 && dx2 < 0) order = -1;
                else if (dx2 >= 0 && dx1 < 0) order = +1;
                else order = 0;
            } else order = -ccw(Point2D.this, q1, q2);    // same half: the smaller angle first

            if (order != 0) return order;
            // Same angle: the nearer point first, so copies of this point come right after it
            // and the farthest of each collinear run comes last.
            return Double.compare(dx1 * dx1 + dy1 * dy1, dx2 * dx2 + dy2 * dy2);
        }
    }
}
