/*
 * Holds three fixed bands of reference data and turns a band into an Android Path for drawing.
 * Each GrowthData entry pairs a horizontal fraction with a bottom and a top value. normalize
 * copies a list and fills in each entry's vertical fractions from a caller-chosen value range.
 * buildBandPath then maps those fractions to pixel points, smooths them with quadratic curves
 * through midpoints, and traces the top edge left to right and the bottom edge right to left. The
 * static lists carry zero vertical fractions, so without normalize every point lands on the same
 * bottom line.
 */
package simple.babytracker.newbornfeeding.babycare.view.analysis;

import android.graphics.Path;
import android.graphics.Point;

import kotlin.collections.CollectionsKt;

import app.text.StringDecoder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class GrowthChart {
    /**
     * Single shared instance through which callers reach normalize, buildBandPath and the curve
     * getters.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Each list holds thirteen entries whose x runs from 0 to 1 in steps of about 0.0822, with
     * bottom below top at every step; the lists are filled once when the class loads and are
     * shared by every caller.
     */
    private static final ArrayList<GrowthData> upperCurve;
    private static final ArrayList<GrowthData> middleCurve;
    private static final ArrayList<GrowthData> lowerCurve;

    static {
        upperCurve = new ArrayList();
        // Mask 24 sets bits 8 and 16, so each table entry keeps yBottomScale and yTopScale at zero
        // until normalize computes them on a copy.
        GrowthData vo = new GrowthData(0, 44.205F, 55.564F, 0.0F, 0.0F, 24, null);
        upperCurve.add(vo);
        vo = new GrowthData(0.0822F, 48.828F, 60.501F, 0.0F, 0.0F, 24, null);
        upperCurve.add(vo);
        vo = new GrowthData(0.1644F, 52.333F, 64.327F, 0.0F, 0.0F, 24, null);
        upperCurve.add(vo);
        vo = new GrowthData(0.2466F, 55.185F, 67.438F, 0.0F, 0.0F, 24, null);
        upperCurve.add(vo);
        vo = new GrowthData(0.3288F, 57.521F, 69.995F, 0.0F, 0.0F, 24, null);
        upperCurve.add(vo);
        vo = new GrowthData(0.411F, 59.441F, 72.097F, 0.0F, 0.0F, 24, null);
        upperCurve.add(vo);
        vo = new GrowthData(0.4932F, 61.07F, 73.897F, 0.0F, 0.0F, 24, null);
        upperCurve.add(vo);
        vo = new GrowthData(0.5753F, 62.512F, 75.519F, 0.0F, 0.0F, 24, null);
        upperCurve.add(vo);
        vo = new GrowthData(0.6575F, 63.835F, 77.072F, 0.0F, 0.0F, 24, null);
        upperCurve.add(vo);
        vo = new GrowthData(0.7397F, 65.079F, 78.51F, 0.0F, 0.0F, 24, null);
        upperCurve.add(vo);
        vo = new GrowthData(0.8219F, 66.184F, 79.838F, 0.0F, 0.0F, 24, null);
        upperCurve.add(vo);
        vo = new GrowthData(0.9041F, 67.304F, 81.219F, 0.0F, 0.0F, 24, null);
        upperCurve.add(vo);
        vo = new GrowthData(1.0F, 68.611F, 82.867F, 0.0F, 0.0F, 24, null);
        upperCurve.add(vo);

        // At every x this list's top stays below the upper list's bottom, so the two bands do not
        // overlap.
        middleCurve = new ArrayList();
        vo = new GrowthData(0, 30.651F, 38.273F, 0.0F, 0.0F, 24, null);
        middleCurve.add(vo);
        vo = new GrowthData(0.0822F, 33.741F, 40.746F, 0.0F, 0.0F, 24, null);
        middleCurve.add(vo);
        vo = new GrowthData(0.1644F, 35.566F, 42.601F, 0.0F, 0.0F, 24, null);
        middleCurve.add(vo);
        vo = new GrowthData(0.2466F, 36.916F, 44.004F, 0.0F, 0.0F, 24, null);
        middleCurve.add(vo);
        vo = new GrowthData(0.3288F, 37.928F, 45.083F, 0.0F, 0.0F, 24, null);
        middleCurve.add(vo);
        vo = new GrowthData(0.411F, 38.877F, 46.116F, 0.0F, 0.0F, 24, null);
        middleCurve.add(vo);
        vo = new GrowthData(0.4932F, 39.611F, 46.927F, 0.0F, 0.0F, 24, null);
        middleCurve.add(vo);
        vo = new GrowthData(0.5753F, 40.224F, 47.616F, 0.0F, 0.0F, 24, null);
        middleCurve.add(vo);
        vo = new GrowthData(0.6575F, 40.74F, 48.203F, 0.0F, 0.0F, 24, null);
        middleCurve.add(vo);
        vo = new GrowthData(0.7397F, 41.178F, 48.707F, 0.0F, 0.0F, 24, null);
        middleCurve.add(vo);
        vo = new GrowthData(0.8219F, 41.554F, 49.146F, 0.0F, 0.0F, 24, null);
        middleCurve.add(vo);
        vo = new GrowthData(0.9041F, 41.881F, 49.529F, 0.0F, 0.0F, 24, null);
        middleCurve.add(vo);
        vo = new GrowthData(1.0F, 42.21F, 49.981F, 0.0F, 0.0F, 24, null);
        middleCurve.add(vo);

        // At every x this list's top stays below the middle list's bottom, so this band sits
        // lowest of the three.
        lowerCurve = new ArrayList();
        vo = new GrowthData(0, 2.08F, 5.031F, 0.0F, 0.0F, 24, null);
        lowerCurve.add(vo);
        vo = new GrowthData(0.0822F, 2.919F, 6.542F, 0.0F, 0.0F, 24, null);
        lowerCurve.add(vo);
        vo = new GrowthData(0.1644F, 3.764F, 7.935F, 0.0F, 0.0F, 24, null);
        lowerCurve.add(vo);
        vo = new GrowthData(0.2466F, 4.372F, 8.876F, 0.0F, 0.0F, 24, null);
        lowerCurve.add(vo);
        vo = new GrowthData(0.3288F, 4.884F, 9.661F, 0.0F, 0.0F, 24, null);
        lowerCurve.add(vo);
        vo = new GrowthData(0.411F, 5.318F, 10.351F, 0.0F, 0.0F, 24, null);
        lowerCurve.add(vo);
        vo = new GrowthData(0.4932F, 5.646F, 10.904F, 0.0F, 0.0F, 24, null);
        lowerCurve.add(vo);
        vo = new GrowthData(0.5753F, 5.92F, 11.392F, 0.0F, 0.0F, 24, null);
        lowerCurve.add(vo);
        vo = new GrowthData(0.6575F, 6.156F, 11.829F, 0.0F, 0.0F, 24, null);
        lowerCurve.add(vo);
        vo = new GrowthData(0.7397F, 6.365F, 12.228F, 0.0F, 0.0F, 24, null);
        lowerCurve.add(vo);
        vo = new GrowthData(0.8219F, 6.555F, 12.6F, 0.0F, 0.0F, 24, null);
        lowerCurve.add(vo);
        vo = new GrowthData(0.9041F, 6.731F, 12.95F, 0.0F, 0.0F, 24, null);
        lowerCurve.add(vo);
        vo = new GrowthData(1.0F, 6.926F, 13.341F, 0.0F, 0.0F, 24, null);
        lowerCurve.add(vo);
    }

    /**
     * Hands out the shared list itself, not a copy, so an add, removal or setter call on its
     * entries by one caller is seen by every later caller.
     */
    public static final ArrayList getMiddleCurve() {
        return middleCurve;
    }

    public static final ArrayList getUpperCurve() {
        return upperCurve;
    }

    public static final ArrayList getLowerCurve() {
        return lowerCurve;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        // Copies the list and scales each top and bottom value into the 0..1 range between minValue and maxValue.
        public final List<GrowthData> normalize(List<GrowthData> list, float minValue, float maxValue) {
            Intrinsics.checkNotNullParameter(list, "list");
            Iterable<GrowthData> iterable = list;
            // Presizes to the input size when it is a Collection and to 10 otherwise; the input
            // list and its entries are left untouched.
            ArrayList<GrowthData> result = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(iterable, 10));
            for (GrowthData it : iterable) {
                GrowthData scaled = new GrowthData(it.getXScale(), it.getBottomValue(), it.getTopValue(), 0.0F, 0.0F, 24, null);
                // For minValue 0 and maxValue 100, a top of 55.564 gives 0.55564; values outside
                // the range give fractions below 0 or above 1, and equal bounds divide by zero,
                // giving infinite or NaN fractions.
                scaled.setYTopScale((scaled.getTopValue() - minValue) / (maxValue - minValue));
                scaled.setYBottomScale((scaled.getBottomValue() - minValue) / (maxValue - minValue));
                result.add(scaled);
            }
            return result;
        }

        // Builds a closed path between the top and bottom curves, smoothed with quadratic segments through midpoints.
        public final Path buildBandPath(List<GrowthData> list, int width, int height, int topPadding) {
            Intrinsics.checkNotNullParameter(list, "list");
            // An empty list returns an empty Path, but the loop and the indexing below need at
            // least three entries: one entry leaves the segment lists empty for get(0), and two
            // entries read list.get(2).
            if (list.isEmpty()) {
                return new Path();
            }
            // leftArray collects top-edge segments and rightArray bottom-edge segments; both are
            // added to together, so the same index names matching segments on the two edges.
            List leftArray = (List) (new ArrayList());
            List rightArray = (List) (new ArrayList());
            // Left anchor for the next segment: the first entry's point, then the midpoint between
            // the previous entry and the current one.
            Point lastTopPoint = null;
            Point lastBottomPoint = null;
            int index = 0;
            Iterator iterator = list.iterator();

            while (iterator.hasNext()) {
                Object element = iterator.next();
                int nextIndex = index + 1;
                // Guards against the int counter wrapping past Integer.MAX_VALUE.
                if (index < 0) {
                    CollectionsKt.throwIndexOverflow();
                }

                GrowthData item = (GrowthData) element;
                Point currentTop = this.topPoint(item, width, height, topPadding);
                Point currentBottom = this.bottomPoint(item, width, height, topPadding);
                // The first entry only seeds the left anchors; a segment starts at the second
                // entry, which becomes the control point of a curve starting at the first entry.
                if (index == 0) {
                    lastBottomPoint = currentBottom;
                    lastTopPoint = currentTop;
                } else {
                    // Mask 7 starts all three points at (0,0); each is overwritten below before
                    // the Path is built.
                    GrowthBgPoint topSegment = new GrowthBgPoint((Point) null, (Point) null, (Point) null, 7, null);
                    GrowthBgPoint bottomSegment = new GrowthBgPoint((Point) null, (Point) null, (Point) null, 7, null);
                    leftArray.add(topSegment);
                    rightArray.add(bottomSegment);
                    if (lastTopPoint != null) {
                        topSegment.setLeftPoint(lastTopPoint);
                    }

                    if (lastBottomPoint != null) {
                        bottomSegment.setLeftPoint(lastBottomPoint);
                    }

                    topSegment.setPoint(currentTop);
                    bottomSegment.setPoint(currentBottom);
                    // With thirteen entries, index 11 is the first with 11 >= 11, so its segment
                    // ends on the last entry's real point and the loop stops; for three entries
                    // one segment runs from entry 0 through control entry 1 to entry 2.
                    if (index >= list.size() - 2) {
                        topSegment.setRightPoint(this.topPoint((GrowthData) list.get(nextIndex), width, height, topPadding));
                        bottomSegment.setRightPoint(this.bottomPoint((GrowthData) list.get(nextIndex), width, height, topPadding));
                        break;
                    }

                    // The midpoint ends this curve and starts the next one, so adjacent quadratic
                    // pieces meet at the same point and the outline stays smooth.
                    lastTopPoint = this.midpoint(currentTop, this.topPoint((GrowthData) list.get(nextIndex), width, height, topPadding));
                    lastBottomPoint = this.midpoint(currentBottom, this.bottomPoint((GrowthData) list.get(nextIndex), width, height, topPadding));
                    if (lastTopPoint != null) {
                        topSegment.setRightPoint(lastTopPoint);
                    }

                    if (lastBottomPoint != null) {
                        bottomSegment.setRightPoint(lastBottomPoint);
                    }
                }

                index = nextIndex;
            }

            Path bandPath = new Path();
            // Starts at the bottom edge's first anchor and draws the left side up to the top
            // edge's first anchor.
            bandPath.moveTo((float) ((GrowthBgPoint) rightArray.get(0)).getLeftPoint().x, (float) ((GrowthBgPoint) rightArray.get(0)).getLeftPoint().y);
            bandPath.lineTo((float) ((GrowthBgPoint) leftArray.get(0)).getLeftPoint().x, (float) ((GrowthBgPoint) leftArray.get(0)).getLeftPoint().y);
            // Walks the top segments left to right, drawing each as a quadratic curve from its
            // left anchor through its control point to its right anchor.
            Iterator leftIterator = ((Iterable) leftArray).iterator();

            int position = 0;

            while (leftIterator.hasNext()) {
                Object element = leftIterator.next();
                int current = position++;
                if (current < 0) {
                    CollectionsKt.throwIndexOverflow();
                }

                GrowthBgPoint item = (GrowthBgPoint) element;
                if (current == 0) {
                    // This moveTo starts a new contour at the point the left side just reached, so
                    // that side line stands as a contour of its own.
                    bandPath.moveTo((float) item.getLeftPoint().x, (float) item.getLeftPoint().y);
                } else {
                    // The left anchor equals the previous segment's right anchor, so this line has
                    // zero length and only keeps the contour continuous.
                    bandPath.lineTo((float) item.getLeftPoint().x, (float) item.getLeftPoint().y);
                }

                bandPath.quadTo((float) item.getPoint().x, (float) item.getPoint().y, (float) item.getRightPoint().x, (float) item.getRightPoint().y);
            }

            // Draws the right side from the top edge's last point down to the bottom edge's last
            // point.
            bandPath.lineTo((float) ((GrowthBgPoint) rightArray.get(rightArray.size() - 1)).getRightPoint().x, (float) ((GrowthBgPoint) rightArray.get(rightArray.size() - 1)).getRightPoint().y);
            // Walks the bottom segments right to left, so each curve is drawn backward from right
            // anchor to left anchor.
            Iterator reversedIterator = ((Iterable) CollectionsKt.reversed(rightArray)).iterator();

            while (reversedIterator.hasNext()) {
                GrowthBgPoint point = (GrowthBgPoint) reversedIterator.next();
                bandPath.lineTo((float) point.getRightPoint().x, (float) point.getRightPoint().y);
                bandPath.quadTo((float) point.getPoint().x, (float) point.getPoint().y, (float) point.getLeftPoint().x, (float) point.getLeftPoint().y);
            }

            // The contour ends at the bottom edge's first anchor and close is not called; a fill
            // still joins the contour's end back to its start at the top-left anchor.
            return bandPath;
        }

        private final Point topPoint(GrowthData vo, int width, int height, int topPadding) {
            // With xScale 0.5, width 600, yTopScale 0.25, height 400 and topPadding 20, this gives
            // x 300 and y 400*0.75+20 = 320; larger fractions move the point up the screen, and
            // the int cast truncates.
            return new Point((int) (vo.getXScale() * (float) width), (int) ((float) height * (1.0F - vo.getYTopScale()) + (float) topPadding));
        }

        private final Point bottomPoint(GrowthData vo, int width, int height, int topPadding) {
            return new Point((int) (vo.getXScale() * (float) width), (int) ((float) height * (1.0F - vo.getYBottomScale()) + (float) topPadding));
        }

        private final Point midpoint(Point a, Point b) {
            // Integer division truncates, so (10,20) and (15,31) give (12,25).
            return new Point((a.x + b.x) / 2, (a.y + b.y) / 2);
        }

        /**
         * Same shared mutable list as the outer static getter.
         */
        public final ArrayList<GrowthData> getUpperCurve() {
            return GrowthChart.getUpperCurve();
        }

        public final ArrayList<GrowthData> getMiddleCurve() {
            return GrowthChart.getMiddleCurve();
        }

        public final ArrayList<GrowthData> getLowerCurve() {
            return GrowthChart.getLowerCurve();
        }

        private Companion() {
        }
    }

    /**
     * One quadratic segment: leftPoint is the start, point the control point and rightPoint the
     * end.
     */
    public static final class GrowthBgPoint {
        private Point leftPoint;
        private Point point;
        private Point rightPoint;

        public GrowthBgPoint() {
            this((Point) null, (Point) null, (Point) null, 7, null);
        }

        public final Point getLeftPoint() {
            return this.leftPoint;
        }

        public final void setLeftPoint(Point leftPoint) {
            // Rejects null, so a segment never holds a null point once set.
            Intrinsics.checkNotNullParameter(leftPoint, "<set-?>");
            this.leftPoint = leftPoint;
        }

        public final Point getPoint() {
            return this.point;
        }

        public final void setPoint(Point point) {
            Intrinsics.checkNotNullParameter(point, "<set-?>");
            this.point = point;
        }

        public final Point getRightPoint() {
            return this.rightPoint;
        }

        public final void setRightPoint(Point rightPoint) {
            Intrinsics.checkNotNullParameter(rightPoint, "<set-?>");
            this.rightPoint = rightPoint;
        }

        public GrowthBgPoint(Point leftPoint, Point point, Point rightPoint) {
            // Each point must be non-null; the checks throw before any field is assigned.
            Intrinsics.checkNotNullParameter(leftPoint, StringDecoder.a("", ""));
            Intrinsics.checkNotNullParameter(point, StringDecoder.a("", ""));
            Intrinsics.checkNotNullParameter(rightPoint, StringDecoder.a("", ""));
            this.leftPoint = leftPoint;
            this.point = point;
            this.rightPoint = rightPoint;
        }

        public GrowthBgPoint(Point leftPoint, Point point, Point rightPoint, int mask, DefaultConstructorMarker marker) {
            // Each set mask bit swaps the matching argument for a fresh Point at (0,0): bit 1 the
            // left point, bit 2 the control point, bit 4 the right point.
            this((mask & 1) != 0 ? new Point() : leftPoint, (mask & 2) != 0 ? new Point() : point,
                    (mask & 4) != 0 ? new Point() : rightPoint);
        }

        @Override
        public String toString() {
            return "GrowthBgPointVo(leftPoint=" + this.leftPoint + ", point=" + this.point + ", rightPoint=" + this.rightPoint + ")";
        }

        @Override
        public int hashCode() {
            // Combines the three point hashes with factor 31 in the same order equals compares
            // them, so equal segments hash alike.
            int leftHash = this.leftPoint.hashCode();
            int pointHash = this.point.hashCode();
            return (leftHash * 31 + pointHash) * 31 + this.rightPoint.hashCode();
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof GrowthBgPoint)) {
                return false;
            } else {
                GrowthBgPoint that = (GrowthBgPoint) other;
                // Points compare by value, so two segments with the same coordinates are equal
                // even when they hold different Point objects.
                if (!Intrinsics.areEqual(this.leftPoint, that.leftPoint)) {
                    return false;
                } else if (!Intrinsics.areEqual(this.point, that.point)) {
                    return false;
                } else {
                    return Intrinsics.areEqual(this.rightPoint, that.rightPoint);
                }
            }
        }
    }

    public static final class GrowthData {
        /**
         * Fraction of the chart width at which this entry's points are placed.
         */
        private float xScale;
        /**
         * Raw values in the caller's units; normalize reads them to compute the two fractions
         * below.
         */
        private float bottomValue;
        private float topValue;
        /**
         * Vertical fractions of the chart height, where 0 maps to the bottom of the drawing area
         * and 1 to its top.
         */
        private float yBottomScale;
        private float yTopScale;

        public GrowthData() {
            // Mask 31 sets all five bits, so every field starts at zero.
            this(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 31, null);
        }

        public final float getXScale() {
            return this.xScale;
        }

        public final float getBottomValue() {
            return this.bottomValue;
        }

        public final float getTopValue() {
            return this.topValue;
        }

        public final float getYBottomScale() {
            return this.yBottomScale;
        }

        public final void setYBottomScale(float yBottomScale) {
            this.yBottomScale = yBottomScale;
        }

        public final float getYTopScale() {
            return this.yTopScale;
        }

        public final void setYTopScale(float yTopScale) {
            this.yTopScale = yTopScale;
        }

        public GrowthData(float xScale, float bottomValue, float topValue, float yBottomScale, float yTopScale) {
            this.xScale = xScale;
            this.bottomValue = bottomValue;
            this.topValue = topValue;
            this.yBottomScale = yBottomScale;
            this.yTopScale = yTopScale;
        }

        public GrowthData(float xScale, float bottomValue, float topValue, float yBottomScale, float yTopScale, int mask, DefaultConstructorMarker marker) {
            // Each set mask bit replaces the matching argument with zero: bits 1, 2, 4, 8 and 16
            // cover xScale, bottomValue, topValue, yBottomScale and yTopScale in that order.
            this((mask & 1) != 0 ? 0.0F : xScale, (mask & 2) != 0 ? 0.0F : bottomValue, (mask & 4) != 0 ? 0.0F : topValue,
                    (mask & 8) != 0 ? 0.0F : yBottomScale, (mask & 16) != 0 ? 0.0F : yTopScale);
        }

        @Override
        public String toString() {
            return "GrowthDataVo(xScale=" + this.xScale + ", bottomValue=" + this.bottomValue + ", topValue=" + this.topValue
                    + ", yBottomScale=" + this.yBottomScale + ", yTopScale=" + this.yTopScale + ")";
        }

        @Override
        public int hashCode() {
            // Float.hashCode works on the bit pattern, matching equals' use of Float.compare, so
            // 0.0 and -0.0 hash differently while NaN hashes consistently.
            int xHash = Float.hashCode(this.xScale);
            int bottomHash = Float.hashCode(this.bottomValue);
            int topHash = Float.hashCode(this.topValue);
            int yBottomHash = Float.hashCode(this.yBottomScale);
            return (((xHash * 31 + bottomHash) * 31 + topHash) * 31 + yBottomHash) * 31 + Float.hashCode(this.yTopScale);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof GrowthData)) {
                return false;
            } else {
                GrowthData that = (GrowthData) other;
                // Float.compare treats NaN as equal to itself and 0.0 as different from -0.0,
                // unlike the == operator.
                if (Float.compare(this.xScale, that.xScale) != 0) {
                    return false;
                } else if (Float.compare(this.bottomValue, that.bottomValue) != 0) {
                    return false;
                } else if (Float.compare(this.topValue, that.topValue) != 0) {
                    return false;
                } else if (Float.compare(this.yBottomScale, that.yBottomScale) != 0) {
                    return false;
                } else {
                    return Float.compare(this.yTopScale, that.yTopScale) == 0;
                }
            }
        }
    }
}
