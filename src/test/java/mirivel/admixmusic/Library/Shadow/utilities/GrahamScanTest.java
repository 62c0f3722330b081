package mirivel.admixmusic.Library.Shadow.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

/** The convex hull, in either turning direction. */
public class GrahamScanTest {

    @Test
    public void hullHoldsTheOuterCornersInConvexOrder() {
        List<Point2D> hull = hull(p(0, 0), p(5, -1), p(3, 2), p(8, 3), p(1, 4), p(6, 7), p(2, 6), p(-2, 3), p(4, 4));
        assertEquals(new HashSet<>(List.of(p(0, 0), p(5, -1), p(8, 3), p(6, 7), p(2, 6), p(-2, 3))), new HashSet<>(hull));
        assertConvex(hull);
    }

    @Test
    public void collinearAndRepeatedPointsAreLeftOffAndEqualPointsGiveOne() {
        List<Point2D> square = hull(p(0, 0), p(2, 0), p(4, 0), p(4, 2), p(4, 4), p(2, 4), p(0, 4), p(0, 2),
                p(2, 2), p(0, 0), p(4, 4), p(0, 4), p(1, 1));
        assertEquals(new HashSet<>(List.of(p(0, 0), p(4, 0), p(4, 4), p(0, 4))), new HashSet<>(square));
        assertEquals(4, square.size());
        assertConvex(square);

        List<Point2D> line = hull(p(3, 3), p(1, 1), p(2, 2), p(0, 0), p(3, 3));
        assertEquals(new HashSet<>(List.of(p(0, 0), p(3, 3))), new HashSet<>(line));
        assertEquals(2, line.size());

        assertEquals(List.of(p(1, 2)), hull(p(1, 2), p(1, 2), p(1, 2)));
    }

    private static Point2D p(double x, double y) {
        return new Point2D(x, y);
    }

    private static List<Point2D> hull(Point2D... points) {
        List<Point2D> out = new ArrayList<>();
        for (Point2D q : new GrahamScan(points).hull()) out.add(q);
        return out;
    }

    /** Every three neighbours turn the same way, never straight. */
    private static void assertConvex(List<Point2D> hull) {
        int n = hull.size();
        int turn = Point2D.ccw(hull.get(0), hull.get(1), hull.get(2));
        for (int i = 0; i < n; i++) {
            int t = Point2D.ccw(hull.get(i), hull.get((i + 1) % n), hull.get((i + 2) % n));
            assertTrue(t != 0 && t == turn);
        }
    }
}
