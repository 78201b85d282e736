// Stand-in for the SegmentedBarView library (not served by any registry reached here), written
// from this project's callers: one coloured part of a SegmentedBarView, as wide as its range
// (the stand-in draws no segment text).
package mobi.gspd.segmentedbarview;

public class Segment {
    final float minValue;
    final float maxValue;
    final int color;

    public Segment(float minValue, float maxValue, String text, int color) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.color = color;
    }
}
