/**
 * Stand-in for MPAndroidChart 3.0's PieChart (MPAndroidChart is not served here): draws one slice
 * per entry on the canvas, sized by its share of the sum and coloured by the data set, with an
 * optional hole, the values and entry labels inside or outside the slices, a highlighted slice
 * moved outwards, and the legend and description when enabled.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.highlight.PieRadarHighlighter;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import java.text.DecimalFormat;

public class PieChart extends PieRadarChartBase<PieData> {

    private final RectF mCircleBox = new RectF();
    private float[] mDrawAngles = new float[0];
    private float[] mAbsoluteAngles = new float[0];
    private boolean mDrawHole = true;
    private int mHoleColor = Color.WHITE;
    private float mHoleRadiusPercent = 50f;
    private boolean mDrawCenterText = true;
    private Typeface mCenterTextTypeface;
    private boolean mUsePercentValues = false;
    private boolean mDrawEntryLabels = true;
    private int mEntryLabelColor = Color.WHITE;
    private float mEntryLabelTextSizeDp = 13f;

    private final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHolePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mEntryLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mValueLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat mDefaultFormat = new DecimalFormat("###,###,##0.0");

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A tap highlights the slice at the tap's angle. Runs from the constructor, before this
     * class's own fields are set.
     */
    @Override
    protected void init() {
        super.init();
        mHighlighter = new PieRadarHighlighter<PieChart>(this) {
            @Override
            protected Highlight getClosestHighlight(int index, float x, float y) {
                IPieDataSet set = mChart.getData().getDataSet();
                PieEntry entry = set.getEntryForIndex(index);
                return new Highlight(index, entry.getY(), x, y, 0, set.getAxisDependency());
            }
        };
    }

    @Override
    public void notifyDataSetChanged() {
        // This stub only recomputes the slice angles here. The library's version also recomputes
        // the offsets and the legend, so after a change in this stub the circle box keeps its old
        // size until calculateOffsets runs again.
        calcAngles();
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
        invalidate();
    }

    public boolean isDrawHoleEnabled() {
        return mDrawHole;
    }

    public void setHoleColor(int color) {
        mHoleColor = color;
        invalidate();
    }

    /**
     * The hole's radius in percent of the chart's radius.
     */
    public void setHoleRadius(float percent) {
        mHoleRadiusPercent = percent;
        invalidate();
    }

    /**
     * Stored but never read in this stub. The library draws the centre text inside the hole when
     * this is enabled; here no centre text is drawn at all.
     */
    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    /**
     * Ignored in this stub, which draws no centre text. The library uses this typeface for the
     * text it draws in the hole.
     */
    public void setCenterTextTypeface(Typeface typeface) {
        mCenterTextTypeface = typeface;
    }

    /**
     * Values are then drawn as their percentage of the sum.
     */
    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
        invalidate();
    }

    public boolean isUsePercentValuesEnabled() {
        return mUsePercentValues;
    }

    /**
     * Whether the entries' labels are drawn on the slices.
     */
    public void setDrawSliceText(boolean enabled) {
        mDrawEntryLabels = enabled;
        invalidate();
    }

    @Override
    public float getRadius() {
        return Math.min(mCircleBox.width(), mCircleBox.height()) / 2f;
    }

    @Override
    public int getIndexForAngle(float angle) {
        float a = getNormalizedAngle(angle - getRotationAngle());
        for (int i = 0; i < mAbsoluteAngles.length; i++) {
            if (mAbsoluteAngles[i] > a) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The degrees of each slice, and where each ends counted from the first.
     */
    private void calcAngles() {
        if (mData == null) {
            mDrawAngles = new float[0];
            mAbsoluteAngles = new float[0];
            return;
        }
        IPieDataSet set = mData.getDataSet();
        float sum = mData.getYValueSum();
        int count = set.getEntryCount();
        mDrawAngles = new float[count];
        mAbsoluteAngles = new float[count];
        for (int j = 0; j < count; j++) {
            mDrawAngles[j] = sum == 0f ? 0f : Math.abs(set.getEntryForIndex(j).getY()) / sum * 360f;
            mAbsoluteAngles[j] = j == 0 ? mDrawAngles[j] : mAbsoluteAngles[j - 1] + mDrawAngles[j];
        }
    }

    @Override
    protected void calculateOffsets() {
        super.calculateOffsets();
        RectF content = mViewPortHandler.getContentRect();
        float diameter = Math.min(content.width(), content.height());
        if (mData != null) {
            IPieDataSet set = mData.getDataSet();
            float density = getResources().getDisplayMetrics().density;
            if (set.isDrawValuesEnabled() && set.getYValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE) {
                diameter -= 2f * set.getValueTextSize() * density * 3f;
            }
            diameter -= 2f * set.getSelectionShift() * density;
        }
        float radius = Math.max(0f, diameter) / 2f;
        PointF c = getCenterOffsets();
        mCircleBox.set(c.x - radius, c.y - radius, c.x + radius, c.y + radius);
    }

    @Override
    public void setData(PieData data) {
        super.setData(data);
        calculateOffsets();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        if (mData == null) {
            mValuePaint.setColor(Color.rgb(247, 189, 51));
            mValuePaint.setTextSize(12f * density);
            mValuePaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, mValuePaint);
            return;
        }
        drawSlices(canvas, density);
        drawHole(canvas);
        drawValues(canvas, density);
        drawLegend(canvas, density);
        drawDescription(canvas, density);
    }

    private boolean isHighlighted(int index) {
        if (!valuesToHighlight()) {
            return false;
        }
        for (Highlight h : mIndicesToHighlight) {
            if (h != null && (int) h.getX() == index) {
                return true;
            }
        }
        return false;
    }

    private void drawSlices(Canvas canvas, float density) {
        IPieDataSet set = mData.getDataSet();
        float phaseY = mAnimator.getPhaseY();
        float rotation = getRotationAngle();
        float sliceSpaceAngle = set.getSliceSpace() * density / Math.max(1f, getRadius()) * (float) (180 / Math.PI);
        float angle = 0f;
        for (int j = 0; j < mDrawAngles.length; j++) {
            float sliceAngle = mDrawAngles[j];
            if (sliceAngle > 0f) {
                float start = rotation + (angle + sliceSpaceAngle / 2f) * phaseY;
                float sweep = Math.max(0f, (sliceAngle - sliceSpaceAngle) * phaseY);
                RectF box = new RectF(mCircleBox);
                if (isHighlighted(j)) {
                    float shift = set.getSelectionShift() * density;
                    double mid = Math.toRadians(start + sweep / 2f);
                    box.offset((float) (shift * Math.cos(mid)), (float) (shift * Math.sin(mid)));
                }
                mRenderPaint.setColor(set.getColor(j));
                if (sweep >= 360f) {
                    canvas.drawOval(box, mRenderPaint);
                } else {
                    Path path = new Path();
                    path.moveTo(box.centerX(), box.centerY());
                    path.arcTo(box, start, sweep);
                    path.close();
                    canvas.drawPath(path, mRenderPaint);
                }
            }
            angle += sliceAngle;
        }
    }

    /**
     * This stub draws only the opaque hole. By default the library also draws a translucent circle
     * around the hole, at 55% of the radius, which is missing here.
     */
    private void drawHole(Canvas canvas) {
        if (!mDrawHole) {
            return;
        }
        PointF center = getCenterOffsets();
        mHolePaint.setColor(mHoleColor);
        canvas.drawCircle(center.x, center.y, getRadius() * mHoleRadiusPercent / 100f, mHolePaint);
    }

    /**
     * Each slice's formatted value and entry label, at the middle of the slice or, outside, at the
     * end of a value line.
     */
    private void drawValues(Canvas canvas, float density) {
        IPieDataSet set = mData.getDataSet();
        boolean drawValues = set.isDrawValuesEnabled();
        if (!drawValues && !mDrawEntryLabels) {
            return;
        }
        PointF center = getCenterOffsets();
        float radius = getRadius();
        float phaseY = mAnimator.getPhaseY();
        float rotation = getRotationAngle();
        float yValueSum = mData.getYValueSum();
        float holeFraction = mHoleRadiusPercent / 100f;
        float labelRadiusOffset = mDrawHole ? (radius - radius * holeFraction) / 2f : radius / 3.6f;
        float labelRadius = radius - labelRadiusOffset;

        mValuePaint.setColor(set.getValueTextColor());
        mValuePaint.setTextSize(set.getValueTextSize() * density);
        mValuePaint.setTypeface(set.getValueTypeface());
        mEntryLabelPaint.setColor(mEntryLabelColor);
        mEntryLabelPaint.setTextSize(mEntryLabelTextSizeDp * density);
        mValueLinePaint.setStyle(Paint.Style.STROKE);
        mValueLinePaint.setColor(Color.BLACK);
        mValueLinePaint.setStrokeWidth(density);
        float lineHeight = mValuePaint.getFontSpacing();

        float angle = 0f;
        for (int j = 0; j < mDrawAngles.length; j++) {
            PieEntry entry = set.getEntryForIndex(j);
            float sliceAngle = mDrawAngles[j];
            float mid = rotation + (angle + sliceAngle / 2f) * phaseY;
            angle += sliceAngle;
            float value = mUsePercentValues && yValueSum != 0f ? entry.getY() / yValueSum * 100f : entry.getY();
            String text = null;
            if (drawValues) {
                text = set.getValueFormatter() != null
                        ? set.getValueFormatter().getFormattedValue(value, entry, 0, mViewPortHandler)
                        : mDefaultFormat.format(value) + (mUsePercentValues ? " %" : "");
            }
            String label = mDrawEntryLabels ? entry.getLabel() : null;
            double sliceXBase = Math.cos(Math.toRadians(mid));
            double sliceYBase = Math.sin(Math.toRadians(mid));

            if (set.getYValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE && text != null) {
                float offsetFraction = set.getValueLinePart1OffsetPercentage() / 100f;
                float line1Radius = mDrawHole
                        ? (radius - radius * holeFraction) * offsetFraction + radius * holeFraction
                        : radius * offsetFraction;
                float part2 = labelRadius * set.getValueLinePart2Length();
                float pt0x = (float) (line1Radius * sliceXBase) + center.x;
                float pt0y = (float) (line1Radius * sliceYBase) + center.y;
                float pt1x = (float) (labelRadius * (1 + set.getValueLinePart1Length()) * sliceXBase) + center.x;
                float pt1y = (float) (labelRadius * (1 + set.getValueLinePart1Length()) * sliceYBase) + center.y;
                float normalized = getNormalizedAngle(mid);
                boolean leftSide = normalized >= 90f && normalized <= 270f;
                float pt2x = leftSide ? pt1x - part2 : pt1x + part2;
                float labelX = leftSide ? pt2x - 5f * density : pt2x + 5f * density;
                Paint.Align align = leftSide ? Paint.Align.RIGHT : Paint.Align.LEFT;
                canvas.drawLine(pt0x, pt0y, pt1x, pt1y, mValueLinePaint);
                canvas.drawLine(pt1x, pt1y, pt2x, pt1y, mValueLinePaint);
                mValuePaint.setTextAlign(align);
                canvas.drawText(text, labelX, pt1y, mValuePaint);
                if (label != null) {
                    mEntryLabelPaint.setTextAlign(align);
                    canvas.drawText(label, labelX, pt1y + lineHeight, mEntryLabelPaint);
                }
            } else {
                float x = (float) (labelRadius * sliceXBase) + center.x;
                float y = (float) (labelRadius * sliceYBase) + center.y;
                mValuePaint.setTextAlign(Paint.Align.CENTER);
                mEntryLabelPaint.setTextAlign(Paint.Align.CENTER);
                if (text != null && label != null) {
                    canvas.drawText(text, x, y, mValuePaint);
                    canvas.drawText(label, x, y + lineHeight, mEntryLabelPaint);
                } else if (text != null) {
                    canvas.drawText(text, x, y + lineHeight / 2f, mValuePaint);
                } else if (label != null) {
                    canvas.drawText(label, x, y + lineHeight / 2f, mEntryLabelPaint);
                }
            }
        }
    }

    /**
     * A coloured square and the label of each entry, in the corner the legend is aligned to.
     */
    private void drawLegend(Canvas canvas, float density) {
        if (!mLegend.isEnabled()) {
            return;
        }
        IPieDataSet set = mData.getDataSet();
        Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(Color.BLACK);
        labelPaint.setTextSize(10f * density);
        float formSize = 8f * density;
        float spacing = 6f * density;
        float lineHeight = Math.max(formSize, labelPaint.getFontSpacing());
        boolean vertical = mLegend.getOrientation() == Legend.LegendOrientation.VERTICAL;
        float totalWidth = 0f;
        float maxWidth = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            String label = set.getEntryForIndex(i).getLabel();
            float w = formSize + spacing + (label == null ? 0f : labelPaint.measureText(label));
            maxWidth = Math.max(maxWidth, w);
            totalWidth += w + spacing;
        }
        float blockWidth = vertical ? maxWidth : totalWidth;
        float blockHeight = vertical ? lineHeight * set.getEntryCount() : lineHeight;
        float x;
        switch (mLegend.getHorizontalAlignment()) {
            case RIGHT:
                x = getWidth() - getPaddingRight() - blockWidth;
                break;
            case CENTER:
                x = (getWidth() - blockWidth) / 2f;
                break;
            default:
                x = getPaddingLeft();
                break;
        }
        float y;
        switch (mLegend.getVerticalAlignment()) {
            case TOP:
                y = getPaddingTop();
                break;
            case CENTER:
                y = (getHeight() - blockHeight) / 2f;
                break;
            default:
                y = getHeight() - getPaddingBottom() - blockHeight;
                break;
        }
        Paint formPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (int i = 0; i < set.getEntryCount(); i++) {
            String label = set.getEntryForIndex(i).getLabel();
            formPaint.setColor(set.getColor(i));
            canvas.drawRect(x, y + (lineHeight - formSize) / 2f, x + formSize, y + (lineHeight + formSize) / 2f, formPaint);
            if (label != null) {
                canvas.drawText(label, x + formSize + spacing, y + lineHeight - labelPaint.descent(), labelPaint);
            }
            if (vertical) {
                y += lineHeight;
            } else {
                x += formSize + spacing + (label == null ? 0f : labelPaint.measureText(label)) + spacing;
            }
        }
    }

    private void drawDescription(Canvas canvas, float density) {
        if (!mDescription.isEnabled() || mDescription.getText() == null) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(8f * density);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(mDescription.getText(), getWidth() - getPaddingRight() - 10f, getHeight() - getPaddingBottom() - 10f, paint);
    }
}
