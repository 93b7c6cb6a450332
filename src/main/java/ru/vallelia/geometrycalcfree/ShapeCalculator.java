/*
 * Holds one calculator: its formulas, the input names taken from the first formula, a drawable
 * name and a Pro flag. FormulaSelectedListener reads the flag and checks computeUniqId against
 * MainActivity.unlockedIds to decide whether a Pro calculator may be chosen.
 */
package ru.vallelia.geometrycalcfree;

/**
 * Bundles the formulas for one screen with a drawable name string and a pro flag.
 */
public class ShapeCalculator {
    GeometryFormula[] mGeometryFormula;
    String[] mVariableNames;
    String mDrawableIdString;
    boolean mIsPro;
    // Chooses how the shape view shows the entered values; see ValueFields.excludedShapeType.
    int mShapeType;

    /**
     * Wraps the single formula in a one-element array.
     */
    public ShapeCalculator(GeometryFormula geometryFormula, String[] variableNames, String drawableIdString, boolean isPro) {
        this(new GeometryFormula[]{geometryFormula}, variableNames, drawableIdString, isPro);
    }

    /**
     * The arrays are kept by reference, so later changes to them show through the getters.
     */
    public ShapeCalculator(GeometryFormula[] geometryFormula, String[] variableNames, String drawableIdString, boolean isPro) {
        mGeometryFormula = geometryFormula;
        // Input names come from the first formula's parameter names, so the formula array must be
        // non-empty.
        mVariableNames = mGeometryFormula[0].getParameterName();
        mDrawableIdString = drawableIdString;
        mIsPro = isPro;
    }

    public String getDrawableIdString() {
        return mDrawableIdString;
    }

    public GeometryFormula[] getGeometryFormula() {
        return mGeometryFormula;
    }

    /**
     * Counts the first formula's parameter names.
     */
    public int getInputCount() {
        return mVariableNames.length;
    }

    public String[] getInputNames() {
        return mVariableNames;
    }

    public boolean isPro() {
        return mIsPro;
    }

    /** The same for the same image, inputs and formulas, so an unlock holds while the data stays. */
    public String computeUniqId() {
        // Drawable name, input names, then each formula's strings, all split by colons: drawable
        // d, inputs a and h and one formula with strings f1 and f2 give d:a,h:f1,f2.
        StringBuilder id = new StringBuilder(mDrawableIdString + ":" + String.join(",", mVariableNames));
        for (GeometryFormula formula : mGeometryFormula) {
            id.append(":").append(String.join(",", formula.getFormula()));
        }
        return id.toString();
    }
}
