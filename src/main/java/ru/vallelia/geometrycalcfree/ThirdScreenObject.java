package ru.vallelia.geometrycalcfree;

/**
 * Bundles the formulas for one screen with a drawable name string and a pro flag.
 */
public class ThirdScreenObject {
    private GeometryFormula[] mGeometryFormula;
    private String[] mVariableNames;
    private String mDrawableIdString;
    private boolean mIsPro;

    public ThirdScreenObject(GeometryFormula geometryFormula, String[] variableNames, String drawableIdString, boolean isPro) {
        this(new GeometryFormula[]{geometryFormula}, variableNames, drawableIdString, isPro);
    }

    public ThirdScreenObject(GeometryFormula[] geometryFormula, String[] variableNames, String drawableIdString, boolean isPro) {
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

    public int getInputCount() {
        return mVariableNames.length;
    }

    public String[] getInputNames() {
        return mVariableNames;
    }

    public boolean isPro() {
        return mIsPro;
    }
}
