/*
 * Checks that starting the plug-in registers ten factories and that a single-choice poll is
 * claimed only by the bar graph factory, with score 11, and the table factory, with score 9.
 */
package com.quaratro;

import static org.junit.Assert.assertEquals;

import com.ti.education.nspirejdk.activity.IActivityExtensionFactory;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ProcessPackPluginTest {

	private static Map<String, Integer> offered(List<String> formats) {
		Map<String, Integer> offers = new LinkedHashMap<String, Integer>();
		for (IActivityExtensionFactory f : Pack.factories()) {
			// A factory whose score is zero or less is left out of the map, so the expected map
			// lists only the factories that claim the format.
			if (f.canVisualize(formats) > 0) {
				offers.put(f.getClass().getSimpleName(), f.canVisualize(formats));
			}
		}
		return offers;
	}

	@Test
	public void initRegistersTheTenFactoriesAndAChoicePollIsOfferedBarGraphAndTable() {
		assertEquals(10, Pack.factories().size());
		Map<String, Integer> expected = new LinkedHashMap<String, Integer>();
		expected.put("BarGraphExtensionFactory", 11);
		expected.put("TableExtensionFactory", 9);
		assertEquals(expected, offered(Arrays.asList("choice(1)")));
	}
}
