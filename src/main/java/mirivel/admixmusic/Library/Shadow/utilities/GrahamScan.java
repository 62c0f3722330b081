/*
 * Computes a convex hull with a Graham scan: the constructor sorts a copy of the points around a
 * pivot and keeps only strictly positive turns in a deque used as a stack. hull() returns a copy.
 */
package mirivel.admixmusic.Library.Shadow.utilities;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.Stack;

public class GrahamScan {
    private Deque<Point2D> hull = new ArrayDeque<>();

    public GrahamScan(Point2D[] points) {
        int N = points.length;
        Point2D[] a = new Point2D[N];
        System.arraycopy(points, 0, a, 0, N);
        Arrays.sort(a);
        // a[0], the least point under Point2D's natural order, is the pivot; empty input throws
        // here.
        Arrays.sort(a, 1, N, a[0].POLAR_ORDER);
        hull.push(a[0]);
        int i=1;
        for (; i <N; i++)
            if (!a[0].equals(a[i])) break;
        // When every point equals the pivot, the hull is only a[0].
        if (i == N) return;
        int j = i+1;
        for (; j <N; j++)
            if (Point2D.ccw(a[0], a[i], a[j]) != 0) break;
        // Of the run of points collinear with a[0] and a[i], only the last, a[j-1], is pushed.
        hull.push(a[j-1]);
        for (int k = j; k < N; k++) {
            Point2D top = hull.pop();
            // Pops while the turn is not strictly positive, dropping collinear and inward points.
            while (Point2D.ccw(hull.peek(), top, a[k]) <= 0) {
                top = hull.pop();
            }
            hull.push(top);
            hull.push(a[k]);
        }
    }
    public Iterable<Point2D> hull() {
        Stack<Point2D> s = new Stack<>();
        for (Point2D p : hull) s.push(p);
        return s;
    }
    private boolean isConvex() {
        int N = hull.size();
        if (N <= 2) return true;
        Point2D[] points = new Point2D[N];
        int n = 0;
        for (Point2D p : hull()) {
            points[n++] = p;
        }
        for (int i = 0; i < N; i++) {
            if (Point2D.ccw(points[i], points[(i+1) % N], points[(i+2) % N]) <= 0) {
                return false;
            }
        }
        return true;
    }
}
