/*
 * Turns stored supplement amounts into display text, and builds a numeric chart axis with evenly
 * spaced ticks. buildSupplementDisplay converts an amount to millilitres for the rounded value and
 * formats the text in the chosen unit system. AxisBuilder.build widens a requested range to cover
 * each event's value, read through a ChartValueConverter. It then snaps the range to tick steps
 * and emits ticks as fractions of the axis span.
 */
package app.util;

import app.text.StringDecoder;

import java.util.ArrayList;
import java.util.List;

import simple.babytracker.newbornfeeding.babycare.vo.firevo.BabyEventDocument;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.SupplementBabyEventVo;

public class SupplementChartUtils {


    /**
     * text stays null and roundedValue stays 0 when the unit id matches no case.
     */
    public static class SupplementDisplay {
        public String text;
        public int roundedValue;

    }

    /**
     * roundedValue is in whole millilitres whichever system is displayed. Example: unitId 5003
     * with value 2 gives 10 ml and roundedValue 10; the imperial text is 0.338 oz rounded to 0.3,
     * followed by the unit.
     */
    public static SupplementDisplay buildSupplementDisplay(boolean isMetric, String unit, SupplementBabyEventVo vo) {
        SupplementDisplay result = new SupplementDisplay();

        float ml;
        switch (vo.unitId) {
            case 5000:
            case 5002:
            case 5003:
                ml = vo.value;
                if (vo.unitId == 5003)
                    ml *= 5;

                result.roundedValue = AppUtils.roundToInt(ml);
                if (isMetric) {
                    result.text = result.roundedValue + unit;
                } else {
                    float oz = UnitUtils.mlToFluidOunce(ml);
                    // round to 1 decimal place
                    if(oz<0.1) {
                        result.text =  StringDecoder.decode("", "") + unit;
                    }
                    else {
                        result.text = UnitUtils.roundToDecimals(oz, 1) + unit;
                    }
                }
                break;
            // The value is already in ounces; millilitres are derived only for roundedValue (4 oz
            // gives about 113.4, so 113), while the imperial text rounds the original ounce
            // figure.
            case 5001:
                float oz = vo.value;
                ml = UnitUtils.fluidOunceToMl(oz);
                result.roundedValue = AppUtils.roundToInt(ml);

                if (isMetric) {
                    result.text = result.roundedValue + unit;
                } else {
                    // round to 1 decimal place
                    result.text = UnitUtils.roundToDecimals(oz, 1) + unit;
                }
                break;
        }

        return result;
    }


    public static class ChartTick {
        public String label;
        public float position;
    }

    public static class ChartAxis {
        public int minValue, maxValue;

        public List<ChartTick> ticks;

        public ChartAxis() {
            ticks = new ArrayList<>();
        }

        /**
         * Maps a value to its fraction of the axis span: with min 0 and max 160, 40 maps to 0.25.
         */
        public float normalize(float value) {
            return (value - minValue) / ((float) maxValue - minValue);
        }
    }

    /**
     * Supplies value access and unit rules for one chart; toDisplayUnit is applied only in
     * imperial mode, so event values and range bounds are expected in the metric unit.
     */
    public static interface ChartValueConverter {
        float getEventValue(BabyEventDocument event);

        float toDisplayUnit(float value);

        float getTickStep(boolean isMetric);

        float getMaxTickCount(boolean isMetric);

        String formatTickLabel(float value, boolean isMetric);
    }

    /**
     * Example: metric range 0 to 100, largest event 130.5, step 20, at most 6 ticks. Max becomes
     * 131, then 140; 7 steps hit the limit, so the step doubles to 40. tickCount 3 gives max 160,
     * which is 29 above 131, so no extra tick is added. Ticks are 0, 40, 80, 120 and 160.
     */
    public static class AxisBuilder {
        // Builds Chart Axis
        public static ChartAxis build(boolean isMetric, int rangeMin, int rangeMax, List<BabyEventDocument> events, ChartValueConverter valueConverter) {
            if (valueConverter == null)
                return null;

            ChartAxis axis = new ChartAxis();

            axis.minValue = (int) (isMetric ? rangeMin : valueConverter.toDisplayUnit(rangeMin));
            axis.maxValue = (int) (isMetric ? rangeMax : valueConverter.toDisplayUnit(rangeMax));

            // compute min and max values
            for (BabyEventDocument event : events) {
                float val = valueConverter.getEventValue(event);
                if (!isMetric)
                    val = valueConverter.toDisplayUnit(val);

                // Max is bumped to one above the truncated value so the largest event stays under
                // the top.
                if (val > axis.maxValue)
                    axis.maxValue = (int) val + 1;
                if (val < axis.minValue)
                    axis.minValue = (int) val;
            }

            // The pre-rounding top is kept so the headroom left by rounding can be checked later.
            int rawMax = axis.maxValue;

            // round to next increment
            float increment = valueConverter.getTickStep(isMetric);

            // Rounds up to the next step multiple strictly above, even when already on one: 100
            // with step 20 becomes 120.
            axis.maxValue =
                    (int)(increment *
                            ((int)(
                                    axis.maxValue/increment)+1));


            axis.minValue =
                    (int)(increment *
                            ((int)(
                                    axis.minValue/increment)));



            // double the increment while the range holds too many ticks
            float maxTicks = valueConverter.getMaxTickCount(isMetric);
            // Doubling keeps the step count below getMaxTickCount; for 0 to 140 at step 20 there
            // are 7 steps, so with a limit of 6 the step becomes 40 and the count 3.
            while ((int)((axis.maxValue - axis.minValue)/increment) >= maxTicks) {
                increment *= 2;
            }

            int tickCount = (int)((axis.maxValue - axis.minValue)/increment);
            // Max is recomputed from min so it lands on the grid of the possibly doubled step; 0 +
            // 40 × 4 = 160.
            axis.maxValue = (int)(axis.minValue + increment*(tickCount + 1));

            // if the max Value is too close, just add one more tick
            int addedCount = 1;
            // When less than half a step separates the top from the largest value, one more step
            // is added, and the tick loop runs once more so the last tick still equals maxValue.
            if (axis.maxValue - rawMax < increment/2f) {
                addedCount = 2;
                axis.maxValue += increment;
            }

            // finally create ticks ranging from min to max
            for (int i = 0; i <= tickCount + addedCount; i++) {
                float value = axis.minValue + i * increment;

                ChartTick tick = new ChartTick();
                tick.position = axis.normalize(value);
                tick.label = valueConverter.formatTickLabel(value, isMetric);
                axis.ticks.add(tick);
            }

            return axis;
        }
    }
}
