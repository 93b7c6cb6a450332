/*
 * A custom ImageView that draws text on top of its image: a centred header line near the bottom,
 * kept clear of the image by bottom padding, and up to four name = number lines counted from the
 * top. Cells declared in XML read their image, header and carried ids from styleable attributes,
 * while cells built in code get them through setters. The four value slots are mutable objects
 * that callers fill in place, and every getter and setter for them, like setShapeType, asks for a
 * redraw.
 */
package ru.vallelia.geometrycalcfree.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.math.BigDecimal;

import ru.vallelia.geometrycalcfree.R;
import ru.vallelia.geometrycalcfree.views.shapes.ValueFields;

/**
 * An image with its header text below. As a grid cell it carries the layout it opens, or the
 * formula resource and image of a calculator; as the calculator's shape view it draws the entered
 * values over the shape.
 */
public class ImageWithTextView extends ImageView {
    /**
     * One paint for all text: white, centred on the x it is given.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mHeaderString;
    private int mOpenLayoutId;
    private int mJsonFormulaId;
    private int mCalcImageId;
    private int mShapeType;
    private ValueFields.ValueInput mValue1 = new ValueFields.ValueInput();
    private ValueFields.ValueInput mValue2 = new ValueFields.ValueInput();
    private ValueFields.ValueInput mValue3 = new ValueFields.ValueInput();
    private ValueFields.ValueInput mValue4 = new ValueFields.ValueInput();

    public ImageWithTextView(Context context) {
        this(context, null);
    }

    public ImageWithTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Scaled density follows the user's font size setting, so 14 means 14 sp; at scaledDensity
        // 3.0 the text is 42 px.
        mPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        // attrs is null for cells built in code; the lookup then yields defaults, 0 ids and a null
        // header.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageWithTextView);
        int image = a.getResourceId(R.styleable.ImageWithTextView_image, 0);
        if (image != 0) {
            setImageResource(image);
        }
        // Goes through the setter so the header padding is set as well.
        setHeaderString(a.getString(R.styleable.ImageWithTextView_headerText));
        mOpenLayoutId = a.getResourceId(R.styleable.ImageWithTextView_openLayoutId, 0);
        mJsonFormulaId = a.getResourceId(R.styleable.ImageWithTextView_jsonFormulaId, 0);
        mCalcImageId = a.getResourceId(R.styleable.ImageWithTextView_calcImageId, 0);
        // The TypedArray goes back to the pool here and must not be read after.
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = mPaint.getTextSize();
        if (mHeaderString != null) {
            // Baseline half a text height above the bottom edge, inside the padding
            // setHeaderString reserved.
            canvas.drawText(mHeaderString, getWidth() / 2f, getHeight() - size / 2, mPaint);
        }
        // The header still draws for this type; only the value lines are skipped.
        if (mShapeType == ValueFields.excludedShapeType) {
            return;
        }
        ValueFields.ValueInput[] values = {mValue1, mValue2, mValue3, mValue4};
        for (int i = 0; i < values.length; i++) {
            // An empty name marks an unused slot; a named slot with 0 still draws.
            if (!values[i].getText().isEmpty()) {
                // Printed without exponent form or trailing zeros, so 3.0 shows as 3.
                String number = BigDecimal.valueOf(values[i].getNumber()).stripTrailingZeros().toPlainString();
                // Slot i has its baseline at i + 1.5 text heights: with 42 px text, slot 0 sits at
                // 63 px and slot 3 at 189 px.
                canvas.drawText(values[i].getText() + " = " + number, getWidth() / 2f, size * (i + 1.5f), mPaint);
            }
        }
    }

    public String getHeaderString() {
        return mHeaderString;
    }

    /** Keeps room below the image for the header. */
    public void setHeaderString(String headerString) {
        mHeaderString = headerString;
        // The padding is 1.6 text heights, cut to an int, so 42 px text gives 67 px; left, top and
        // right padding are set to 0 as well.
        setPadding(0, 0, 0, headerString == null ? 0 : (int) (mPaint.getTextSize() * 1.6f));
    }

    public int getOpenLayoutId() {
        return mOpenLayoutId;
    }

    public void setOpenLayoutId(int openLayoutId) {
        mOpenLayoutId = openLayoutId;
    }

    public int getJsonFormulaId() {
        return mJsonFormulaId;
    }

    public int getCalcImageId() {
        return mCalcImageId;
    }

    public void setShapeType(int shapeType) {
        mShapeType = shapeType;
        invalidate();
    }

    // The getters hand out the value to change, so each also asks for a redraw.
    public ValueFields.ValueInput getValue1() {
        invalidate();
        return mValue1;
    }

    /**
     * Replaces the slot object, so a caller still holding the old one no longer changes what is
     * drawn.
     */
    public void setValue1(ValueFields.ValueInput value) {
        mValue1 = value;
        invalidate();
    }

    public ValueFields.ValueInput getValue2() {
        invalidate();
        return mValue2;
    }

    public void setValue2(ValueFields.ValueInput value) {
        mValue2 = value;
        invalidate();
    }

    public ValueFields.ValueInput getValue3() {
        invalidate();
        return mValue3;
    }

    public void setValue3(ValueFields.ValueInput value) {
        mValue3 = value;
        invalidate();
    }

    public ValueFields.ValueInput getValue4() {
        invalidate();
        return mValue4;
    }

    public void setValue4(ValueFields.ValueInput value) {
        mValue4 = value;
        invalidate();
    }
}
