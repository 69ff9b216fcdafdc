/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.eps.nav.host.gui.activities.customComponent;

import com.ti.eps.nav.host.gui.activities.PlotOption;
import com.ti.eps.nav.host.gui.activities.UserData;
import com.ti.eps.nav.host.gui.activities.UserTuple;

import java.math.BigDecimal;
import java.math.MathContext;

/** The least-squares line y = a*x+b through the selected tuples. */
public class LinearLeastSquaresRegression implements RegressionAlgorithm {

    @Override
    public Regression getRegression(CustomComponentDataSelector selector) {
        return getRegression(selector, null);
    }

    @Override
    public Regression getRegression(CustomComponentDataSelector selector, PlotOption plot) {
        String xKey = plot == null ? "X" : plot.getXKey();
        String yKey = plot == null ? "Y" : plot.getYKey();
        int n = 0;
        double sumX = 0;
        double sumY = 0;
        double sumXX = 0;
        double sumXY = 0;
        for (UserData item : selector.getUserData()) {
            if (item instanceof UserTuple) {
                double x = ((UserTuple) item).getValue(xKey);
                double y = ((UserTuple) item).getValue(yKey);
                if (Double.isFinite(x) && Double.isFinite(y)) {
                    n++;
                    sumX += x;
                    sumY += y;
                    sumXX += x * x;
                    sumXY += x * y;
                }
            }
        }
        double denominator = n * sumXX - sumX * sumX;
        if (n < 2 || Math.abs(denominator) < 1e-12 * Math.max(1, n * sumXX)) {
            return new Regression("Invalid Equation");
        }
        double a = (n * sumXY - sumX * sumY) / denominator;
        double b = (sumY - a * sumX) / n;
        String bText = format(Math.abs(b));
        return new Regression(format(a) + "*x" + (b < 0 ? "-" : "+") + bText);
    }

    /** @return the number with 10 significant digits, without an exponent */
    private static String format(double value) {
        String text = new BigDecimal(value).round(new MathContext(10)).stripTrailingZeros().toPlainString();
        return text.equals("-0") ? "0" : text;
    }

    @Override
    public String getTitleHTML() {
        return "<b>Linear Regression.</b><br>";
    }
}
