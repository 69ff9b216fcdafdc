/*
 * These tests pin down how GeneralComparator decides that two answers are equivalent, using a
 * one-question equation poll and the equation type converter. A result of 0 means the answers
 * share a bar, and any other result orders them. Equations in x and y are matched by the y they
 * give, equations in x alone by their solutions, and expressions by their value. Answers of
 * different kinds are kept apart in a fixed order, and answers that cannot be read are compared by
 * their text. The last test checks PointEquivalenceComparator on its own.
 */
package com.quaratro.comparators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quaratro.Pack;
import com.ti.education.nspirejdk.NspireJDK;
import com.ti.education.nspirejdk.activity.model.ActivityModel;

import java.util.Arrays;

import org.junit.Test;

/** The rules by which the bar graph groups equivalent answers, with the host's math engine doing the algebra. */
public class EquivalenceRulesTest {

	/**
	 * JUnit makes a new instance for each test method, so every test gets a fresh model and
	 * comparator.
	 */
	private final ActivityModel model = Pack.poll(Arrays.asList("equation(y=)"));
	private final GeneralComparator rules = new GeneralComparator(model, NspireJDK.getActivityTypeConverter("equation"));

	@Test
	public void equationsInXAndYMatchWhenTheyGiveTheSameY() {
		assertEquals(0, rules.compareStrings("y=2x+2", "y=2(x+1)"));
		// Which side holds y does not matter, and a left side written as f(x) counts the same as
		// y.
		assertEquals(0, rules.compareStrings("f(x)=2x+2", "2x+2=y"));
		assertTrue(rules.compareStrings("y=2x+2", "y=2x+1") != 0);
	}

	@Test
	public void equationsInXAloneMatchWhenTheyHaveTheSameSolutions() {
		assertEquals(0, rules.compareStrings("2x=6", "x=3"));
		// x^2=4 has the solutions 2 and -2, so it does not match x=2 even though both share the
		// solution 2.
		assertTrue(rules.compareStrings("x^2=4", "x=2") != 0);
	}

	@Test
	public void expressionsMatchWhenEqualForAllXAndNumbersWhenEqualInValue() {
		assertEquals(0, rules.compareStrings("2x+2", "2(x+1)"));
		assertTrue(rules.compareStrings("2x+2", "2x+1") != 0);
		assertEquals(0, rules.compareStrings("1/2", "0.5"));
		// Numbers sort in descending order: 3 before 2 gives -1.
		assertEquals(-1, rules.compareStrings("3", "2"));
		assertEquals(1, rules.compareStrings("2", "3"));
	}

	@Test
	public void answersOfDifferentKindsNeverMatch() {
		// A y-equation sorts after a plain number whatever their values, and after an x-equation;
		// null sorts before any answer and equals another null.
		assertEquals(1, rules.compareStrings("y=2", "2"));
		assertEquals(-1, rules.compareStrings("2", "y=2"));
		assertEquals(1, rules.compareStrings("y=2x", "x=3"));
		assertEquals(-1, rules.compareStrings("x=3", "y=2x"));
		assertEquals(-1, rules.compareStrings(null, "2"));
		assertEquals(0, rules.compareStrings(null, null));
	}

	@Test
	public void unreadableAnswersFallBackToTheirText() {
		assertEquals(0, rules.compareStrings("y=2x+", "y=2x+"));
		assertTrue(rules.compareStrings("y=2x+", "y=2x+2") != 0);
		// 1/0 gives no value, yet the pair is still ordered, with 1/0 first.
		assertEquals(-1, rules.compareStrings("1/0", "2"));
		// Whole contributions can be compared too; the text answers "a" and "b" order as their
		// text does.
		assertTrue(rules.compare(Pack.answer(model, "ann", "text(\"a\")"), Pack.answer(model, "bob", "text(\"b\")")) < 0);
	}

	@Test
	public void pointsMatchByTheValuesOfTheirCoordinatesXFirst() {
		PointEquivalenceComparator points = new PointEquivalenceComparator();
		assertEquals(0, points.compare("point(1/2,2)", "point(0.5,2)"));
		assertEquals(0, points.compare("point(\u22121,2)", "point(-1,2)"));
		// x is compared first: 1 < 2 decides the order even though 5 > 0.
		assertTrue(points.compare("point(1,5)", "point(2,0)") < 0);
		assertTrue(points.compare("point(1,3)", "point(1,2)") > 0);
	}
}
