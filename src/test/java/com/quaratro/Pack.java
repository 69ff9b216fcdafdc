/*
 * Test helpers that start the plug-in once, find its registered factories, build polls, open views
 * and submit student answers. factories() notes how many factories were registered before calling
 * init() and keeps only the sublist that init() appended. factory() and open() both look up
 * through that cached list, so every test in the JVM reuses the same factory instances. open()
 * calls the view methods in a fixed order: instance, init(model), getView(), getActions().
 * answer() builds each participant from a login, which the tests' expected display names rely on.
 */
package com.quaratro;

import com.ti.education.nspirejdk.NspireJDK;
import com.ti.education.nspirejdk.activity.IActivityExtension;
import com.ti.education.nspirejdk.activity.IActivityExtensionFactory;
import com.ti.education.nspirejdk.activity.model.ActivityModel;
import com.ti.education.nspirejdk.activity.model.IContribution;
import com.ti.education.nspirejdk.activity.model.IContributionId;
import com.ti.education.nspirejdk.activity.model.Participant;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Test helper: the plug-in started once, as the host starts it, and views opened on a poll. */
public final class Pack {

	/**
	 * Null until the first factories() call, then the factories appended by init().
	 */
	private static List<IActivityExtensionFactory> factories;

	private Pack() {
	}

	/** @return the factories the plug-in's init() registered */
	public static synchronized List<IActivityExtensionFactory> factories() {
		// The check runs inside a synchronized static method, so init() runs at most once per JVM.
		// Counting first means that with, say, 3 factories already present and 10 added, the
		// sublist covers indices 3 to 12.
		if (factories == null) {
			int before = NspireJDK.getActivityExtensionFactories().size();
			new ProcessPackPlugin().init();
			List<IActivityExtensionFactory> all = NspireJDK.getActivityExtensionFactories();
			factories = all.subList(before, all.size());
		}
		return factories;
	}

	public static IActivityExtensionFactory factory(Class<?> factoryClass) {
		for (IActivityExtensionFactory f : factories()) {
			if (f.getClass() == factoryClass) {
				return f;
			}
		}
		// Throws instead of returning null; only an exact class match counts, so a subclass of
		// factoryClass is not found.
		throw new AssertionError(factoryClass + " not registered");
	}

	public static ActivityModel poll(List<String> formats, String... choices) {
		// The poll has no correct answers, since the third list is empty.
		return new ActivityModel(formats, Arrays.asList(choices), Collections.<String>emptyList(), true);
	}

	/** Creates the view as the host does: instance, init(model), getView(), getActions(). */
	@SuppressWarnings("unchecked")
	public static <T extends IActivityExtension> T open(Class<?> factoryClass, ActivityModel model) {
		IActivityExtension extension = factory(factoryClass).getExtensionInstance();
		extension.init(model);
		extension.getView();
		extension.getActions();
		return (T) extension;
	}

	public static IContribution answer(ActivityModel model, String login, String value) {
		return answer(model, login, 0, value);
	}

	public static IContribution answer(ActivityModel model, String login, int index, String value) {
		// The display name is the login in upper case, so "s0" shows as "S0" and "ann" as "ANN".
		return model.submit(new Participant(login, login.toUpperCase()), index, value);
	}

	public static Set<IContributionId> ids(IContribution... contributions) {
		Set<IContributionId> ids = new HashSet<IContributionId>();
		for (IContribution c : contributions) {
			ids.add(c.getId());
		}
		return ids;
	}
}
