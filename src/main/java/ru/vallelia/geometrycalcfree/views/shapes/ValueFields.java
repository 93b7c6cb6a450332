/*
 * Plain holders: ImageWithTextView keeps four ValueInput slots and compares its shape type with
 * excludedShapeType. The setters here do not redraw, so a change shows once the view invalidates.
 */
package ru.vallelia.geometrycalcfree.views.shapes;

/** The values an ImageWithTextView draws over its shape while the user types. */
public class ValueFields {
    /** Shapes of this type (a count, not a length, is entered) get no live values. */
    public static final int excludedShapeType = 1;

    /** One entered value: the parameter name and its number. */
    public static class ValueInput {
        /**
         * Starts empty, which the view reads as an unused slot.
         */
        private String mText = "";
        private double mNumber;

        public String getText() {
            return mText;
        }

        public void setText(String text) {
            mText = text;
        }

        public double getNumber() {
            return mNumber;
        }

        public void setNumber(double number) {
            mNumber = number;
        }
    }
}
