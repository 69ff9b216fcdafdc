/*
 * Fits y = a*x^2 + b*x + c to the points of a data selector by least squares. getEvalString walks
 * the selector's user data, sums powers of the first two values of each UserTuple, and writes the
 * 3x3 normal equations as a solve(...) expression for the math engine. getRegression evaluates
 * that expression, reads three coefficients from the matrix answer and wraps them in an equation
 * string for a Regression. Any failure leaves the Regression holding the text "Invalid Equation".
 */
package com.quaratro.cartesian;

import com.ti.education.nspirejdk.NspireJDK;
import com.ti.education.nspirejdk.math.IMathEngine;
import com.ti.education.nspirejdk.math.TIMathException;
import com.ti.eps.nav.host.gui.activities.PlotOption;
import com.ti.eps.nav.host.gui.activities.UserData;
import com.ti.eps.nav.host.gui.activities.UserTuple;
import com.ti.eps.nav.host.gui.activities.customComponent.CustomComponentDataSelector;
import com.ti.eps.nav.host.gui.activities.customComponent.Regression;
import com.ti.eps.nav.host.gui.activities.customComponent.RegressionAlgorithm;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class QuadraticLeastSquaresRegression implements RegressionAlgorithm
{
    private static final Logger     LOGGER          = Logger.getLogger(QuadraticLeastSquaresRegression.class.getName());

    public QuadraticLeastSquaresRegression()
    {

    }

    /**
     * Do the calculation for the QuadraticLeastSquaresRegression regression
     *
     * @param ds
     *            The CustomComponentDataSelector from GraphSpace
     */
    public Regression getRegression(CustomComponentDataSelector ds)
    {
        // default invalid
        String sEq = "Invalid Equation";

        // getEvalString returns the sentinel "Invalid" when fewer than three tuples were found,
        // and in that case the engine is not called at all.
        String expression = getEvalString(ds);
        if (!expression.equals("Invalid"))
        {
            IMathEngine MathEngine = NspireJDK.getMathEngine();
            try
            {
                // The result is read in the order of the column vector [[a][b][c]]: index 0 is
                // used as the x^2 coefficient, 1 as the x coefficient and 2 as the constant.
                double[] coefficients = ParseTools
                        .getMatrixSolution(MathEngine.eval(expression));
                sEq = coefficients[0] + "*x^2+" + coefficients[1] + "*x+" + coefficients[2];

                LOGGER.info("Have the Regression:  " + sEq);
            }
            catch (TIMathException ex)
            {
                // An engine error is only logged; sEq keeps its "Invalid Equation" default, so the
                // caller still receives a Regression object.
                LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
            }
        }

        return new Regression(sEq);
    }

    /**
     * Returns the string to evaluate: <br/>
     * solve(
     * [[sum(x,i)^4,sum(x,i)^3,sum(x,i)^2]<br/>
     * [sum(x,i)^3,sum(x,i)^2,sum(x,i)]<br/>
     * [sum(x,i)^2,sum(x,i),n]
     * ]
     * *[[a][b][c]] <br/>
     * =[[sum(x,i)^2&middot;y,sum(x,i)&middot;y,sum(y,i)]], a)<br/>
     *
     * @param ds
     *            The CustomComponentDataSelector of GraphSpace
     */
    private String getEvalString(CustomComponentDataSelector ds)
    {
        // need at least 3 or solve will fail
        int minimum = 3;
        // n counts only UserTuple entries, because other UserData types are skipped in the loop,
        // so it is n and not the list size that is checked against the minimum.
        int n = 0;
        String ret = "Invalid";
        double sumx = 0;
        double sumy = 0;
        double sumx2 = 0;
        double sumx3 = 0;
        double sumx4 = 0;
        double sumxy = 0;
        double sumx2y = 0;

        List<UserData> userData = ds.getUserData();
        if (userData.size() > 0)
        {
            for (UserData userD : userData)
            {
                if (userD instanceof UserTuple)
                {
                    UserTuple ut = (UserTuple) userD;
                    // Value 0 is taken as x and value 1 as y; xi2 is computed once and reused for
                    // the x^3, x^4 and x^2*y sums.
                    double xi = ut.getValue(0).doubleValue();
                    double yi = ut.getValue(1).doubleValue();
                    double xi2 = (xi * xi);
                    sumx += xi;
                    sumy += yi;
                    sumxy += (xi * yi);
                    sumx2 += xi2;
                    sumx2y += (xi2 * yi);
                    sumx3 += (xi2 * xi);
                    sumx4 += (xi2 * xi2);
                    n++;
                }
            }
            if (n >= minimum)
            {
                // The rows are the normal equations of the quadratic fit. Example: points (0,0),
                // (1,1), (2,4) give n=3 and sums x=3, x^2=5, x^3=9, x^4=17, y=5, xy=9, x^2y=17, so
                // square is [[17.0,9.0,5.0][9.0,5.0,3.0][5.0,3.0,3]] and sum is
                // [[17.0][9.0][5.0]], whose solution is a=1, b=0, c=0.
                String square = "[[" + sumx4 + "," + sumx3 + "," + sumx2 + "][" + sumx3 + "," + sumx2 + "," + sumx
                        + "][" + sumx2 + "," + sumx + "," + n + "]]";
                String col = "[[a][b][c]]";
                String sum = "[[" + sumx2y + "][" + sumxy + "][" + sumy + "]]";
                ret = "solve(" + square + "*" + col + "=" + sum + ",a)";

                // debug info
                LOGGER.info("For evaluation: " + ret);
            }
        }
        return ret;
    }

    /**
     * Get the String to show describing this regression.
     */
    public String getTitleHTML()
    {
        return "<b>Quadratic Regression.</b><br>";
    }

    public Regression getRegression(CustomComponentDataSelector ds, PlotOption plot)
    {
        return null;
    }
}
