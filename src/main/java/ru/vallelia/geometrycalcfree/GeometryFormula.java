/*
 * Holds one geometry formula as one or more expression strings plus the names of its parameters,
 * and turns it into display text. solve binds the inputs to the parameter names, then repeatedly
 * re-parses and evaluates each expression with the formula grammar's lexer, parser and step
 * visitor, collecting every intermediate form. Display text wraps each expression in $$
 * delimiters, and the description text is looked up as a string resource by its name at runtime.
 */
package ru.vallelia.geometrycalcfree;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.CommonTokenStream;

import ru.vallelia.geometrycalcfree.formula.FormulaLexer;
import ru.vallelia.geometrycalcfree.formula.FormulaParser;
import ru.vallelia.geometrycalcfree.formula.FormulaStepVisitor;

public class GeometryFormula {
    String[] mFormula;
    String[] mParameterName;
    String mDescriptionId;

    public GeometryFormula(String descriptionId, String formula, String[] parameterName) {
        // A single expression is wrapped in a one-element array, so every other method handles the
        // array form only.
        this(descriptionId, new String[]{formula}, parameterName);
    }

    public GeometryFormula(String descriptionId, String[] formula, String[] parameterName) {
        mFormula = formula;
        mParameterName = parameterName;
        mDescriptionId = descriptionId;
    }

    public int getDescription(Context context) {
        Resources res = context.getResources();
        // getIdentifier searches this app's package for a resource of type "string" with that
        // name, and returns 0 when none exists.
        return res.getIdentifier(mDescriptionId, "string", context.getPackageName());
    }

    public String[] getFormula() {
        return mFormula;
    }

    public String getFormulaShortName() {
        String str = "";
        if (mFormula != null && (mFormula.length > 0)) {
            // Takes the first character of the last expression, so "S=a*b" gives "S".
            str = mFormula[mFormula.length - 1].substring(0, 1);
        }
        return str;
    }

    public String getFormulaString() {
        String ret = "";
        for (String s : mFormula) {
            // Expressions containing "dependency" are left out of the display string.
            if (!s.contains("dependency"))
                ret += "$$" + s + "$$";
        }
        return ret;
    }

    public String[] getParameterName() {
        return mParameterName;
    }

    public List<String> solve(Double[] inputs, Double inaccuracy, int unitType) throws IOException {
        // The loop below reads inputs[i] for every name, so inputs must have exactly as many
        // entries as names; more inputs than names throws here.
        if (mParameterName.length < inputs.length) throw new IllegalArgumentException();
        // The same map is passed to every visitor for every expression.
        Map<String, Double> variables = new HashMap<>();
        for (int i = 0; i < mParameterName.length; i++) {
            variables.put(mParameterName[i], inputs[i]);
        }
        List<String> ret = new ArrayList<>();
        for (String str : mFormula) {
            ret.add(str);
            String f = str;
            // Evaluate the expression step by step, recording each intermediate form (at most 20 steps)
            for (int i = 0; i < 20; i++) {
                // Each pass builds a fresh lexer, parser and visitor, because the text in f
                // changes between passes.
                ByteArrayInputStream stream = new ByteArrayInputStream(f.getBytes());
                ANTLRInputStream charStream = new ANTLRInputStream(stream);
                FormulaLexer lexer = new FormulaLexer(charStream);
                CommonTokenStream tokens = new CommonTokenStream(lexer);
                FormulaParser parser = new FormulaParser(tokens);
                FormulaParser.FormulaContext root = parser.formula();
                FormulaStepVisitor visitor = new FormulaStepVisitor(variables, inaccuracy, unitType);
                visitor.visit(root);
                // When isUnchanged(), this pass adds nothing; when isComputed(), its form is recorded
                // as the last step.
                if (visitor.isUnchanged()) {
                    break;
                } else {
                    if (visitor.isComputed()) {
                        ret.add(visitor.getFormula());
                        break;
                    }
                    // This form becomes the input of the next pass. If 20 passes end with neither
                    // flag set, the last form recorded stays as the final step.
                    ret.add(visitor.getFormula());
                    f = visitor.getFormula();
                }
            }
            // The source formula itself is not part of the result
            ret.remove(str);
        }
        // Steps from all expressions share one list in their original order, and each is wrapped
        // in $$ for display.
        for (int i = 0; i < ret.size(); i++) {
            ret.set(i, "$$" + ret.get(i) + "$$");
        }
        return ret;
    }
}
