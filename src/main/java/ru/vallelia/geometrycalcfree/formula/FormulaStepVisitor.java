/*
 * Rewrites a parsed formula as text, one step per pass; the output can be parsed and visited
 * again. A pass where the right side holds a name found in the map only puts values in: S=a*h/2
 * with a=3 and h=4 becomes S=3*4/2. A pass without such names collapses only operations whose
 * operands are already plain numbers, so S=3*4/2 becomes S=12/2 and the next pass gives S=6.
 * visitFormula must be the entry point, since it sets the mode and the two strings the checks
 * compare.
 */
package ru.vallelia.geometrycalcfree.formula;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

import org.antlr.v4.runtime.tree.ParseTree;

import ru.vallelia.geometrycalcfree.formula.FormulaParser.ExprContext;

/**
 * One pass over a parsed formula. A pass over a formula with known names puts their values in;
 * any other pass replaces every operation whose operands are already numbers by its value,
 * rounded to the inaccuracy step. The unit type is 0 for degrees and 1 for radians.
 */
public class FormulaStepVisitor extends FormulaBaseVisitor<String> {
    private final Map<String, Double> mVariables;
    private final BigDecimal mInaccuracy;
    private final int mUnitType;
    /**
     * Chosen again for each formula by visitFormula; true means a substituting pass.
     */
    private boolean mSubstitute;
    private String mSource;
    private String mFormula;

    public FormulaStepVisitor(Map<String, Double> variables, Double inaccuracy, int unitType) {
        mVariables = variables;
        mInaccuracy = BigDecimal.valueOf(inaccuracy);
        mUnitType = unitType;
    }

    /** The formula after this pass. */
    public String getFormula() {
        return mFormula;
    }

    /** True when this pass changed nothing. */
    public boolean isUnchanged() {
        // A pass that neither substitutes nor computes anything returns the source text unchanged.
        return mFormula.equals(mSource);
    }

    /** True when the right side is now one number. */
    public boolean isComputed() {
        // S=6 and S=-0.5 count as computed, but S=12/2 and a lone π do not; format and visitName
        // print without exponents, so their numbers always fit the pattern.
        return mFormula.substring(mFormula.indexOf('=') + 1).matches("-?[0-9.]+");
    }

    @Override
    public String visitFormula(FormulaParser.FormulaContext ctx) {
        String name = ctx.NAME().getText() + "=";
        mSource = name + ctx.expr().getText();
        // A key mapped to null still selects substitution, but visitName then leaves that name as
        // it is.
        mSubstitute = hasKnownName(ctx.expr());
        mFormula = name + visit(ctx.expr());
        return mFormula;
    }

    @Override
    public String visitParens(FormulaParser.ParensContext ctx) {
        String inner = visit(ctx.expr());
        // A non-negative number needs no parentheses: 2*(3+4) becomes 2*7.
        return inner.matches("[0-9.]+") ? inner : "(" + inner + ")";
    }

    @Override
    public String visitFunction(FormulaParser.FunctionContext ctx) {
        String function = ctx.FUNCTION().getText();
        // A function is evaluated only when its argument is already a number, and in radians;
        // names other than sin and cos fall to tan.
        if (!mSubstitute && isNumber(ctx.expr())) {
            double angle = value(ctx.expr());
            if (mUnitType == 0) {
                angle = Math.toRadians(angle);
            }
            switch (function) {
                case "sin": return format(Math.sin(angle));
                case "cos": return format(Math.cos(angle));
                default: return format(Math.tan(angle));
            }
        }
        return function + "(" + visit(ctx.expr()) + ")";
    }

    @Override
    public String visitRoot(FormulaParser.RootContext ctx) {
        // An operand such as 3+1 stays under the root until a later pass reduces it to 4.
        if (!mSubstitute && isNumber(ctx.expr())) {
            return format(Math.sqrt(value(ctx.expr())));
        }
        return "√" + visit(ctx.expr());
    }

    @Override
    public String visitPower(FormulaParser.PowerContext ctx) {
        return operation(ctx.expr(0), "^", ctx.expr(1));
    }

    @Override
    public String visitNegation(FormulaParser.NegationContext ctx) {
        // Never computed here: -5 stays as text, and isNumber lets an enclosing operation read it
        // as a value.
        return "-" + visit(ctx.expr());
    }

    @Override
    public String visitMultiplication(FormulaParser.MultiplicationContext ctx) {
        return operation(ctx.expr(0), ctx.op.getText(), ctx.expr(1));
    }

    @Override
    public String visitAddition(FormulaParser.AdditionContext ctx) {
        return operation(ctx.expr(0), ctx.op.getText(), ctx.expr(1));
    }

    @Override
    public String visitNumber(FormulaParser.NumberContext ctx) {
        return ctx.getText();
    }

    @Override
    public String visitPi(FormulaParser.PiContext ctx) {
        return ctx.getText();
    }

    @Override
    public String visitName(FormulaParser.NameContext ctx) {
        Double value = mVariables.get(ctx.getText());
        if (mSubstitute && value != null) {
            // Inputs are written without rounding, and without exponent form or trailing zeros:
            // 4.5 stays 4.5 and 3.0 becomes 3.
            return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
        }
        return ctx.getText();
    }

    private String operation(ExprContext left, String operator, ExprContext right) {
        // Both operands must already be numbers, or the children are visited and rejoined; so in
        // (3*4)/2 only 3*4 collapses this pass. Every subtraction lands in the default branch.
        if (mSubstitute || !isNumber(left) || !isNumber(right)) {
            return visit(left) + operator + visit(right);
        }
        double a = value(left);
        double b = value(right);
        switch (operator) {
            case "^": return format(Math.pow(a, b));
            case "*": return format(a * b);
            case "/": return format(a / b);
            case "+": return format(a + b);
            default: return format(a - b);
        }
    }

    private boolean hasKnownName(ParseTree tree) {
        if (tree instanceof FormulaParser.NameContext) {
            // Any occurrence of a known name in the tree turns substitution on for the whole
            // formula.
            return mVariables.containsKey(tree.getText());
        }
        for (int i = 0; i < tree.getChildCount(); i++) {
            if (hasKnownName(tree.getChild(i))) {
                return true;
            }
        }
        return false;
    }

    /** A number, π, a negated number or a number in parentheses. */
    private static boolean isNumber(ExprContext expr) {
        if (expr instanceof FormulaParser.NegationContext) {
            // Only a negated plain number counts; -π and -(2) do not.
            return ((FormulaParser.NegationContext) expr).expr() instanceof FormulaParser.NumberContext;
        }
        if (expr instanceof FormulaParser.ParensContext) {
            return isNumber(((FormulaParser.ParensContext) expr).expr());
        }
        return expr instanceof FormulaParser.NumberContext || expr instanceof FormulaParser.PiContext;
    }

    private static double value(ExprContext expr) {
        if (expr instanceof FormulaParser.NegationContext) {
            return -value(((FormulaParser.NegationContext) expr).expr());
        }
        if (expr instanceof FormulaParser.ParensContext) {
            return value(((FormulaParser.ParensContext) expr).expr());
        }
        return expr instanceof FormulaParser.PiContext ? Math.PI : Double.parseDouble(expr.getText());
    }

    /** Rounds to the inaccuracy step, without trailing zeros: 12.0 with step 0.01 gives "12". */
    private String format(double value) {
        // The value becomes a whole number of steps, halves rounded up: 6.75 with step 0.1 is 67.5
        // steps, rounded to 68, giving 6.8. Infinite or NaN values, such as from dividing by zero,
        // make BigDecimal.valueOf throw NumberFormatException.
        return BigDecimal.valueOf(value).divide(mInaccuracy, 0, RoundingMode.HALF_UP)
                .multiply(mInaccuracy).stripTrailingZeros().toPlainString();
    }
}
