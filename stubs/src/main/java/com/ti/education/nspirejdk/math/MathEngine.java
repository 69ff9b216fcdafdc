/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.education.nspirejdk.math;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;
import net.objecthunter.exp4j.ValidationResult;

/** Numeric stand-in for the host's CAS: evaluates TI-style text (approx, comparisons, solve) with exp4j. */
public class MathEngine implements IMathEngine {

    private static final Logger LOGGER = Logger.getLogger(MathEngine.class.getName());

    private static final char MINUS = '\u2212';
    /** Values at which identities are checked and free variables are sampled. */
    private static final double[] SAMPLES = {-2.371828, -1.130549, -0.412731, 0.291357, 0.837146, 1.716392, 2.593461, 3.671953};
    /** Points scanned for roots: every 0.01 in [-20, 20], then geometrically out to 1e6. */
    private static final double[] GRID = buildGrid();
    /** At most this many roots are listed, those nearest to 0. */
    private static final int MAX_ROOTS = 24;
    private static final String[] RELATIONS = {"<=", ">=", "/=", "\u2264", "\u2265", "\u2260", "<", ">", "="};
    /** TI function names and their exp4j names. */
    private static final Map<String, String> FUNCTIONS = new HashMap<>();
    private static final int NUM = 0, NAME = 1, FUNC = 2, OP = 3, OPEN = 4, CLOSE = 5;

    static {
        String[] pairs = {"sqrt", "sqrt", "abs", "abs", "ln", "log", "log", "log10", "exp", "exp",
            "sin", "sin", "cos", "cos", "tan", "tan", "asin", "asin", "acos", "acos", "atan", "atan"};
        for (int i = 0; i < pairs.length; i += 2) {
            FUNCTIONS.put(pairs[i], pairs[i + 1]);
        }
    }

    private final Map<String, String> cache = Collections.synchronizedMap(
            new LinkedHashMap<String, String>(64, 0.75f, true) {
                private static final long serialVersionUID = 1L;

                @Override
                protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
                    return size() > 256;
                }
            });

    @Override
    public String eval(String expression) throws TIMathException {
        if (expression == null || expression.trim().isEmpty()) {
            throw new TIMathException("Empty expression");
        }
        String result = cache.get(expression);
        if (result == null) {
            result = evaluate(expression.trim());
            cache.put(expression, result);
        }
        LOGGER.log(Level.FINE, "eval {0} -> {1}", new Object[] {expression, result});
        return result;
    }

    private String evaluate(String s) throws TIMathException {
        int open = s.indexOf('(');
        if (open > 0 && closing(s, open) == s.length() - 1) {
            String name = s.substring(0, open).trim().toLowerCase(Locale.ROOT);
            List<String> args = split(s.substring(open + 1, s.length() - 1));
            switch (name) {
                case "approx":
                    return format(parse(args.get(0)).value(), 12);
                // In this stub exact and expand only evaluate their argument again. So exact(0.5)
                // gives the decimal 0.5, not the fraction 1/2 that TI-Nspire's exact returns. An
                // expression with variables comes back only normalized, so (x+1)^2 stays as it is
                // where TI-Nspire's expand gives x^2+2x+1.
                case "exact":
                case "expand":
                    return evaluate(args.get(0).trim());
                case "solve":
                    if (args.size() != 2) {
                        throw new TIMathException("solve needs an equation and a variable: " + s);
                    }
                    if (args.get(0).contains("[")) {
                        return solveLinearSystem(args.get(0));
                    }
                    return solve(args.get(0), args.get(1).trim().toLowerCase(Locale.ROOT));
                default:
                    break;
            }
        }
        int[] rel = relation(s);
        if (rel != null) {
            String op = s.substring(rel[0], rel[0] + rel[1]);
            Parsed left = parse(s.substring(0, rel[0]));
            Parsed right = parse(s.substring(rel[0] + rel[1]));
            if (left.vars.isEmpty() && right.vars.isEmpty()) {
                return Boolean.toString(compare(left.value(), right.value(), op));
            }
            return left.text + op + right.text;
        }
        Parsed p = parse(s);
        return p.vars.isEmpty() ? format(p.value(), 12) : p.text;
    }

    private static boolean compare(double a, double b, String op) {
        boolean eq = Math.abs(a - b) <= 1e-12 * Math.max(1, Math.max(Math.abs(a), Math.abs(b)));
        switch (op) {
            case "<": return a < b && !eq;
            case ">": return a > b && !eq;
            case "<=": case "\u2264": return a < b || eq;
            case ">=": case "\u2265": return a > b || eq;
            case "=": return eq;
            default: return !eq;
        }
    }

    /**
     * Solves equation for var: "true" if it always holds, "false" if it never does, else "x=r1 or x=r2";
     * with other variables, "x=[...]" lists the roots found at fixed sample values of those variables.
     */
    private String solve(String equation, String var) throws TIMathException {
        if (var.length() != 1 || !Character.isLetter(var.charAt(0))) {
            throw new TIMathException("Cannot solve for " + var);
        }
        int[] rel = relation(equation);
        String lhs = equation;
        String rhs = "0";
        if (rel != null) {
            if (rel[1] != 1 || equation.charAt(rel[0]) != '=') {
                throw new TIMathException("Only equations can be solved: " + equation);
            }
            lhs = equation.substring(0, rel[0]);
            rhs = equation.substring(rel[0] + 1);
        }
        Parsed left = parse(lhs);
        Parsed right = parse(rhs);
        Set<String> free = new TreeSet<>(left.vars);
        free.addAll(right.vars);
        free.remove(var);
        List<List<String>> all = new ArrayList<>();
        // Where other variables remain, this stub does not solve symbolically as TI-Nspire's CAS
        // solve does, where solve(x+a=0,x) gives x=-a. Instead it fixes those variables at eight
        // sample values in turn and reports the numeric roots for each sample as one bracketed
        // list.
        for (int k = 0; k < (free.isEmpty() ? 1 : SAMPLES.length); k++) {
            int j = 0;
            for (String v : free) {
                double value = SAMPLES[(k + 3 * j) % SAMPLES.length] + 0.1 * j++;
                left.set(v, value);
                right.set(v, value);
            }
            all.add(roots(left, right, var));
        }
        if (all.stream().allMatch(r -> r == null)) {
            return "true";
        }
        if (all.stream().allMatch(r -> r != null && r.isEmpty())) {
            return "false";
        }
        if (free.isEmpty()) {
            return var + "=" + String.join(" or " + var + "=", all.get(0));
        }
        List<String> entries = new ArrayList<>();
        for (List<String> r : all) {
            entries.add(r == null ? "any" : r.isEmpty() ? "none" : String.join(" or ", r));
        }
        return var + "=[" + String.join("; ", entries) + "]";
    }

    /** Real roots of left=right in var, rounded and sorted; null when the equation holds at every sample. */
    private static List<String> roots(Parsed left, Parsed right, String var) {
        boolean identity = true;
        int defined = 0;
        for (double t : SAMPLES) {
            double l = left.at(var, t);
            double r = right.at(var, t);
            if (Double.isNaN(l) && Double.isNaN(r)) {
                continue;
            }
            if (Double.isNaN(l) || Double.isNaN(r) || Math.abs(l - r) > 1e-9 * scale(l, r)) {
                identity = false;
                break;
            }
            defined++;
        }
        if (identity && defined >= 3) {
            return null;
        }
        double[] f = new double[GRID.length];
        for (int i = 0; i < GRID.length; i++) {
            f[i] = left.at(var, GRID[i]) - right.at(var, GRID[i]);
        }
        List<Double> found = new ArrayList<>();
        for (int i = 0; i < GRID.length; i++) {
            if (f[i] == 0) {
                found.add(GRID[i]);
            } else if (i + 1 < GRID.length && f[i] * f[i + 1] < 0) {
                double r = bisect(left, right, var, GRID[i], GRID[i + 1], false);
                if (isRoot(left, right, var, r, 1e-6)) {
                    found.add(r);
                }
            } else if (i > 0 && i + 1 < GRID.length && f[i - 1] * f[i] > 0 && f[i] * f[i + 1] > 0
                    && Math.abs(f[i]) < Math.abs(f[i - 1]) && Math.abs(f[i]) <= Math.abs(f[i + 1])) {
                double r = bisect(left, right, var, GRID[i - 1], GRID[i + 1], true);
                if (isRoot(left, right, var, r, 1e-9)) {
                    found.add(r);
                }
            }
        }
        // This stub finds only real roots within plus or minus 1e6, and only those it detects at
        // sign changes or touching minima on the grid. It keeps the 24 roots nearest 0, so
        // sin(x)=0 yields a finite list of decimals such as 3.14159. A CAS solve on TI-Nspire
        // instead gives exact answers and a general solution with an arbitrary-integer constant.
        if (found.size() > MAX_ROOTS) {
            found.sort((a, b) -> Double.compare(Math.abs(a), Math.abs(b)));
            found = new ArrayList<>(found.subList(0, MAX_ROOTS));
        }
        Collections.sort(found);
        List<String> result = new ArrayList<>();
        for (double r : found) {
            String text = rootText(r);
            if (!result.contains(text)) {
                result.add(text);
            }
        }
        return result;
    }

    /** Bisects on the sign of f = left-right (or, for touching roots, of its slope) between a and b. */
    private static double bisect(Parsed left, Parsed right, String var, double a, double b, boolean slope) {
        double fa = slope ? slope(left, right, var, a) : left.at(var, a) - right.at(var, a);
        double fb = slope ? slope(left, right, var, b) : left.at(var, b) - right.at(var, b);
        if (!(fa * fb < 0)) {
            return Double.NaN;
        }
        for (int i = 0; i < 200; i++) {
            double m = (a + b) / 2;
            if (m <= a || m >= b) {
                break;
            }
            double fm = slope ? slope(left, right, var, m) : left.at(var, m) - right.at(var, m);
            if (Double.isNaN(fm)) {
                return Double.NaN;
            }
            if (fm == 0) {
                return m;
            }
            if (fm * fa > 0) {
                a = m;
                fa = fm;
            } else {
                b = m;
            }
        }
        return (a + b) / 2;
    }

    private static double slope(Parsed left, Parsed right, String var, double t) {
        double h = 1e-6 * Math.max(1, Math.abs(t));
        return (left.at(var, t + h) - right.at(var, t + h)) - (left.at(var, t - h) - right.at(var, t - h));
    }

    private static boolean isRoot(Parsed left, Parsed right, String var, double t, double tolerance) {
        double l = left.at(var, t);
        double r = right.at(var, t);
        return !Double.isNaN(t) && !Double.isNaN(l - r) && Math.abs(l - r) <= tolerance * scale(l, r);
    }

    private static double scale(double a, double b) {
        return 1 + Math.abs(a) + Math.abs(b);
    }

    /** A root as a fraction with a small denominator when it is one, else 6 significant digits. */
    private static String rootText(double r) {
        for (int d = 1; d <= (Math.abs(r) < 1000 ? 100 : 1); d++) {
            long n = Math.round(r * d);
            if (Math.abs(r - (double) n / d) <= 1e-9 * Math.max(1, Math.abs(r))) {
                String text = Math.abs(n) + (d > 1 ? "/" + d : "");
                return n < 0 ? MINUS + text : text;
            }
        }
        return format(r, 6);
    }

    /** Solves [[m..]..]*[[a][b]..]=[[t]..] by Gaussian elimination: "a=.. and b=.. and c=..". */
    private String solveLinearSystem(String equation) throws TIMathException {
        int eq = equation.indexOf('=');
        int star = equation.indexOf("]*[");
        if (eq < 0 || star < 0 || star > eq) {
            throw new TIMathException("Expected matrix*[[unknowns]]=[[values]]: " + equation);
        }
        List<List<String>> m = cells(equation.substring(0, star + 1));
        List<List<String>> unknowns = cells(equation.substring(star + 2, eq));
        List<List<String>> values = cells(equation.substring(eq + 1));
        int n = m.size();
        if (unknowns.size() != n || values.size() != n) {
            throw new TIMathException("Matrix sizes do not match: " + equation);
        }
        double[][] a = new double[n][n + 1];
        for (int i = 0; i < n; i++) {
            if (m.get(i).size() != n || unknowns.get(i).size() != 1 || values.get(i).size() != 1) {
                throw new TIMathException("Matrix sizes do not match: " + equation);
            }
            for (int j = 0; j < n; j++) {
                a[i][j] = parse(m.get(i).get(j)).value();
            }
            a[i][n] = parse(values.get(i).get(0)).value();
        }
        for (int c = 0; c < n; c++) {
            int pivot = c;
            for (int i = c + 1; i < n; i++) {
                if (Math.abs(a[i][c]) > Math.abs(a[pivot][c])) {
                    pivot = i;
                }
            }
            if (Math.abs(a[pivot][c]) < 1e-12) {
                throw new TIMathException("No unique solution: " + equation);
            }
            double[] row = a[pivot];
            a[pivot] = a[c];
            a[c] = row;
            for (int i = 0; i < n; i++) {
                double factor = a[i][c] / a[c][c];
                for (int j = c; i != c && j <= n; j++) {
                    a[i][j] -= factor * a[c][j];
                }
            }
        }
        List<String> parts = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            parts.add(unknowns.get(i).get(0).trim() + "=" + format(a[i][n] / a[i][i], 12));
        }
        return String.join(" and ", parts);
    }

    /** Rows and cells of a matrix text "[[1,2][3,4]]". */
    private static List<List<String>> cells(String matrix) throws TIMathException {
        String s = matrix.trim();
        if (!s.startsWith("[[") || !s.endsWith("]]")) {
            throw new TIMathException("Not a matrix: " + matrix);
        }
        List<List<String>> rows = new ArrayList<>();
        for (String row : s.substring(2, s.length() - 2).split("\\]\\s*\\[", -1)) {
            rows.add(split(row));
        }
        return rows;
    }

    /** Decimal text with the given significant digits, no exponent, U+2212 for minus. */
    private static String format(double v, int digits) {
        if (v == 0) {
            return "0";
        }
        String s = new BigDecimal(v).round(new MathContext(digits)).stripTrailingZeros().toPlainString();
        return s.startsWith("-") ? MINUS + s.substring(1) : s;
    }

    /** Index of the parenthesis closing the one at open, or -1. */
    private static int closing(String s, int open) {
        int depth = 0;
        for (int i = open; i < s.length(); i++) {
            char c = s.charAt(i);
            depth += c == '(' ? 1 : c == ')' ? -1 : 0;
            if (depth == 0) {
                return i;
            }
        }
        return -1;
    }

    /** Splits at commas outside parentheses and brackets. */
    private static List<String> split(String s) {
        List<String> parts = new ArrayList<>();
        int depth = 0;
        int start = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            depth += c == '(' || c == '[' ? 1 : c == ')' || c == ']' ? -1 : 0;
            if (c == ',' && depth == 0) {
                parts.add(s.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(s.substring(start));
        return parts;
    }

    /** Position and length of the first relation sign outside parentheses, or null. */
    private static int[] relation(String s) {
        int depth = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            depth += c == '(' || c == '[' ? 1 : c == ')' || c == ']' ? -1 : 0;
            for (String op : RELATIONS) {
                if (depth == 0 && s.startsWith(op, i)) {
                    return new int[] {i, op.length()};
                }
            }
        }
        return null;
    }

    /** Reads TI-style math (implicit products, U+2212, pi, single-letter variables) into an exp4j expression. */
    private static Parsed parse(String input) throws TIMathException {
        StringBuilder code = new StringBuilder();
        StringBuilder text = new StringBuilder();
        Set<String> vars = new TreeSet<>();
        int prev = OP;
        int i = 0;
        while (i < input.length()) {
            char c = input.charAt(i);
            int kind;
            String piece;
            String shown;
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            } else if (Character.isDigit(c) || c == '.') {
                int j = numberEnd(input, i);
                shown = input.substring(i, j).replace('\uF000', 'E').replace(MINUS, '-');
                try {
                    piece = new BigDecimal(shown).toPlainString();
                } catch (NumberFormatException e) {
                    throw new TIMathException("Bad number " + shown + " in " + input);
                }
                kind = NUM;
                i = j;
            } else if (c == '\u03C0' || c == '\u212F') {
                kind = NAME;
                piece = c == '\u03C0' ? "pi" : "e";
                shown = String.valueOf(c);
                i++;
            } else if (c == '\u221A') {
                kind = FUNC;
                piece = "sqrt";
                shown = "sqrt";
                i++;
            } else if (Character.isLetter(c)) {
                int j = i;
                while (j < input.length() && Character.isLetter(input.charAt(j))) {
                    j++;
                }
                String run = input.substring(i, j).toLowerCase(Locale.ROOT);
                int k = j;
                while (k < input.length() && Character.isWhitespace(input.charAt(k))) {
                    k++;
                }
                if (k < input.length() && input.charAt(k) == '(' && FUNCTIONS.containsKey(run)) {
                    kind = FUNC;
                    piece = FUNCTIONS.get(run);
                    shown = run;
                    i = j;
                } else if (run.startsWith("pi")) {
                    kind = NAME;
                    piece = "pi";
                    shown = "\u03C0";
                    i += 2;
                } else {
                    kind = NAME;
                    shown = run.substring(0, 1);
                    piece = "_" + shown;
                    vars.add(shown);
                    i++;
                }
            } else if ("+-*/^\u2212\u00B7\u00D7\u00F7".indexOf(c) >= 0) {
                kind = OP;
                piece = c == MINUS ? "-" : c == '\u00B7' || c == '\u00D7' ? "*" : c == '\u00F7' ? "/" : String.valueOf(c);
                shown = piece.equals("-") ? String.valueOf(MINUS) : piece;
                i++;
            } else if (c == '(' || c == ')') {
                kind = c == '(' ? OPEN : CLOSE;
                if (kind == CLOSE && prev == OPEN) {
                    throw new TIMathException("Empty parentheses in " + input);
                }
                piece = String.valueOf(c);
                shown = piece;
                i++;
            } else {
                throw new TIMathException("Unexpected '" + c + "' in " + input);
            }
            if ((prev == NUM || prev == NAME || prev == CLOSE) && (kind == NUM || kind == NAME || kind == FUNC || kind == OPEN)) {
                code.append('*');
                text.append('*');
            }
            code.append(piece);
            text.append(shown);
            prev = kind;
        }
        if (code.length() == 0) {
            throw new TIMathException("Empty expression");
        }
        Expression expression;
        try {
            Set<String> names = new TreeSet<>();
            vars.forEach(v -> names.add("_" + v));
            expression = new ExpressionBuilder(code.toString()).variables(names).implicitMultiplication(false).build();
        } catch (RuntimeException e) {
            throw new TIMathException("Cannot read " + input + ": " + e);
        }
        ValidationResult check = expression.validate(false);
        if (!check.isValid()) {
            throw new TIMathException("Cannot read " + input + ": " + check.getErrors());
        }
        Parsed parsed = new Parsed(expression, vars, text.toString());
        vars.forEach(v -> parsed.set(v, 0.5));
        try {
            expression.evaluate();
        } catch (ArithmeticException e) {
            // a division by zero at the trial point is no syntax error
        } catch (RuntimeException e) {
            throw new TIMathException("Cannot read " + input + ": " + e);
        }
        return parsed;
    }

    /** End of the number starting at i: digits and dots, then an optional exponent (E or U+F000). */
    private static int numberEnd(String s, int i) {
        int j = i;
        while (j < s.length() && (Character.isDigit(s.charAt(j)) || s.charAt(j) == '.')) {
            j++;
        }
        if (j < s.length() && (s.charAt(j) == 'E' || s.charAt(j) == '\uF000')) {
            int k = j + 1;
            if (k < s.length() && "+-\u2212".indexOf(s.charAt(k)) >= 0) {
                k++;
            }
            if (k < s.length() && Character.isDigit(s.charAt(k))) {
                j = k;
                while (j < s.length() && Character.isDigit(s.charAt(j))) {
                    j++;
                }
            }
        }
        return j;
    }

    /** A parsed expression with its variables (single letters) and its normalized text. */
    private static final class Parsed {
        private final Expression expression;
        private final Set<String> vars;
        private final String text;

        Parsed(Expression expression, Set<String> vars, String text) {
            this.expression = expression;
            this.vars = vars;
            this.text = text;
        }

        void set(String var, double value) {
            if (vars.contains(var)) {
                expression.setVariable("_" + var, value);
            }
        }

        /** Value with var set to t, NaN where undefined. */
        double at(String var, double t) {
            set(var, t);
            try {
                double v = expression.evaluate();
                return Double.isInfinite(v) ? Double.NaN : v;
            } catch (ArithmeticException e) {
                return Double.NaN;
            }
        }

        double value() throws TIMathException {
            if (!vars.isEmpty()) {
                throw new TIMathException("Not a number, has variables " + vars + ": " + text);
            }
            double v = at("", 0);
            if (Double.isNaN(v)) {
                throw new TIMathException("Undefined or not real: " + text);
            }
            return v;
        }
    }

    private static double[] buildGrid() {
        List<Double> outer = new ArrayList<>();
        for (double t = 20 * 1.02; t <= 1e6; t *= 1.02) {
            outer.add(t);
        }
        double[] grid = new double[4001 + 2 * outer.size()];
        int k = 0;
        for (int i = outer.size() - 1; i >= 0; i--) {
            grid[k++] = -outer.get(i);
        }
        for (int i = -2000; i <= 2000; i++) {
            grid[k++] = i / 100.0;
        }
        for (double t : outer) {
            grid[k++] = t;
        }
        return grid;
    }
}
