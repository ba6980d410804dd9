/*
 * Reorders and rotates the four corners of a quadrilateral held as OpenCV points. orderCorners
 * sorts them into top-left, top-right, bottom-left, bottom-right. rotateQuad turns them by quarter
 * turns: it first switches to clockwise order so that a list shift follows each turn, then
 * switches back. Both mutate the given list in place.
 */
package ch.jalrovex.snapshare.image.math;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.opencv.core.Point;

public class QuadrilateralUtils {
    /**
     * Lists that do not hold exactly four points, and whole turns, are left untouched. Angles
     * between quarter turns are truncated down, so 45 changes nothing and 200 gives two turns.
     */
    public static void rotateQuad(List<Point> qd, int angle, int widthOdd, int widthEven) {
        if(qd.size() != 4) {
            return;
        }

        if(angle % 360 == 0) {
            return;
        }

        //Re-order Points - Switch 3rd and 4th corner
        swapBottomCorners(qd);

        //Normalize the angle
        while(angle < 0) {
            // After these loops the angle lies between 1 and 359, because multiples of 360
            // returned above.
            angle += 360;
        }

        while(angle > 360){
            angle -= 360;
        }

        int numberRotations = angle / 90;

        for(int i = 0; i < numberRotations; i++) {
            shiftCorners(qd);
            // Image extents swap on every turn, so the first and third turns use widthOdd and the
            // second uses widthEven.
            transformCorners(qd ,i % 2 == 0 ? widthOdd : widthEven);
        }

        //Revert Ordering - Switch 3rd and 4th corner
        swapBottomCorners(qd);
    }

    /**
     * Maps (x, y) to (y, width − x), one counterclockwise quarter turn. The old top-right (width,
     * 0) becomes (0, 0), and the old top-left (0, 0) becomes (0, width).
     */
    private static void transformCorners(List<Point> qd, int width) {
        //Rotate each corner by 90° within the given width
        for(Point p: qd) {
            double pX = p.x;
            double pY = p.y;

            p.y  = width - pX;
            p.x = pY;
        }
    }

    /**
     * Rotates the list left by one, so the former top-right, which becomes top-left after the
     * counterclockwise turn, moves to index 0.
     */
    private static void shiftCorners(List<Point> qd) {
        Point tmp = qd.get(0);

        for(int i = 0; i < qd.size()-1; i++) {
            qd.set(i, qd.get(i+1));
        }
        qd.set(qd.size()-1, tmp);
    }

    /**
     * Needs at least four points; the two smallest-y points form the top pair and the next two the
     * bottom pair. Each pair is then put left to right. The same list is returned.
     */
    public static List<Point> orderCorners(List<Point> qd) {
        Collections.sort(qd, new YComparator());

        for(int i = 0; i < 2; i++) {
            int offset = i*2;
            if(qd.get(offset).x > qd.get(offset+1).x) {
                Point tmp = qd.get(offset+1);
                qd.set(offset+1, qd.get(offset));
                qd.set(offset, tmp);
            }
        }

        return qd;
    }

    /**
     * Orders by y ascending; Collections.sort is stable, so points with equal y keep their input
     * order until the x swap.
     */
    private static class YComparator implements Comparator<Point> {
        @Override
        public int compare(Point point, Point t1) {
            if(point.y < t1.y) {
                return -1;
            } else if(point.y == t1.y)  {
                return 0;
            }

            return 1;
        }
    }

    /**
     * Switches between row order (TL, TR, BL, BR) and clockwise order (TL, TR, BR, BL); applying
     * it twice restores the list.
     */
    public static void swapBottomCorners(List<Point> qd) {
        if(qd.size() != 4) {
            return;
        }
        Point tmp = qd.get(2);
        qd.set(2, qd.get(3));
        qd.set(3, tmp);
    }
}
