/*
 * Creates a Java project with two packages and a launch configuration, then drives the aspect tab
 * through its widgets. It checks that settings are restored and applied to a second configuration
 * and that each validation rule refuses. tab() builds a new tab in the shared shell and
 * initializes it from the working copy, so validity reflects the current attributes. The package
 * tree is driven with synthetic SWT events, because setting a check or expansion directly sends no
 * notification.
 */
package com.evvelix.tests.launching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.After;
import org.junit.Test;

import com.evvelix.launching.j2se.tabs.J2SEAspectTab;

/** The EvveLix tab: settings saved and restored, and its validation rules. */
public class AspectTabTest {

	private static final String TYPE = "com.evvelix.launcher.j2se.javaApplication";

	/**
	 * The attributes compared between the source and the applied configuration.
	 */
	private static final String[] KEYS = { "PUBLIC_ONLY", "DONT_GENERATE_ASPECT", "PRINT_DEBUG_MESSAGES", "LOG_CALL_DATA",
			"CAPTURE_SQL", "DB_DRIVER", "MULTI_NODES", "NODE_AGENT_PORT", "SELECTED_PACKAGES" };

	/**
	 * JUnit creates a new instance for each test method, so each test gets its own shell, which is
	 * disposed afterwards.
	 */
	private final Shell shell = new Shell();

	@After
	public void closeShell() {
		shell.dispose();
	}

	@Test
	public void settingsComeBackAndEachRuleRefuses() throws Exception {
		IJavaProject project = TestProjects.create("TabApp", null, "src/com/acme/A.java", "package com.acme;\npublic class A {}\n",
				"src/org/x/B.java", "package org.x;\npublic class B {}\n");
		ILaunchConfigurationWorkingCopy wc = TestProjects.configuration(TYPE, project, "com.acme.A", "com.acme");
		wc.setAttribute("PUBLIC_ONLY", false);
		wc.setAttribute("DONT_GENERATE_ASPECT", true);
		wc.setAttribute("PRINT_DEBUG_MESSAGES", true);
		wc.setAttribute("LOG_CALL_DATA", true);
		wc.setAttribute("CAPTURE_SQL", true);
		wc.setAttribute("DB_DRIVER", "MySQL");
		wc.setAttribute("MULTI_NODES", true);
		wc.setAttribute("NODE_AGENT_PORT", "4000");
		J2SEAspectTab tab = tab(wc);
		assertTrue(tab.isValid(wc));
		// A configuration without these attributes, so each value seen after performApply was
		// written by the tab.
		ILaunchConfigurationWorkingCopy applied = TestProjects.configuration(TYPE, project, "com.acme.A");
		tab.performApply(applied);
		for (String key : KEYS)
			assertEquals(key, wc.getAttributes().get(key), applied.getAttributes().get(key));

		// Each rule is tested on a newly built tab so initializeFrom reads the changed attribute.
		// The value is restored afterwards so that only one rule applies at a time.
		wc.setAttribute("NODE_AGENT_PORT", "");
		assertFalse("multiple JVMs without a port", tab(wc).isValid(wc));
		wc.setAttribute("NODE_AGENT_PORT", "4000");
		wc.setAttribute("DB_DRIVER", "");
		assertFalse("SQL capture without a driver", tab(wc).isValid(wc));
		// With both flags off, the empty driver no longer refuses (the tab is valid later with it
		// still empty), so only the empty package list is left to fail.
		wc.setAttribute("LOG_CALL_DATA", false);
		wc.setAttribute("CAPTURE_SQL", false);
		wc.setAttribute("SELECTED_PACKAGES", List.of());
		tab = tab(wc);
		assertFalse("no package", tab.isValid(wc));

		// a user ticks "com", then "org" and "org.x" under it: the broad ones are refused with the tab's message
		check(tab, "com", true);
		assertFalse(tab.isValid(wc));
		assertEquals("com is too broad in scope. Select a package that is more specific to your application.", tab.getErrorMessage());
		check(tab, "com", false);
		assertNull(tab.getErrorMessage());
		check(tab, "org", true);
		assertEquals("org is too broad in scope. Select a package that is more specific to your application.", tab.getErrorMessage());
		TreeItem org = item(tab, "org");
		// The Expand notification is sent before the item opens, in the same order a user's click
		// produces. The child x is only looked for after this.
		Event expand = new Event();
		expand.item = org;
		org.getParent().notifyListeners(SWT.Expand, expand);
		org.setExpanded(true);
		// The child row's label is the last segment, yet the applied package is the full name
		// org.x.
		check(tab, "x", true);
		assertNull(tab.getErrorMessage());
		assertTrue(tab.isValid(wc));
		tab.performApply(applied);
		// Only org.x is saved, even though the org tick was never cleared.
		assertEquals(List.of("org.x"), applied.getAttribute("SELECTED_PACKAGES", List.of()));

		// the dialog shows the same tab for one configuration after another: each one's driver, or none, is saved
		wc.setAttribute("LOG_CALL_DATA", true);
		wc.setAttribute("CAPTURE_SQL", true);
		// One tab is reused for each driver. After the empty driver the applied value is "" rather
		// than the "?" default, so apply writes the attribute even when it is empty.
		for (String driver : new String[] { "Oracle", "MySQL", "" }) {
			wc.setAttribute("DB_DRIVER", driver);
			tab.initializeFrom(wc);
			tab.performApply(applied);
			assertEquals(driver, applied.getAttribute("DB_DRIVER", "?"));
		}
	}

	/**
	 * Older tabs' controls stay in the shell until it is disposed. find() returns the first tree
	 * among the controls it searches.
	 */
	private J2SEAspectTab tab(ILaunchConfigurationWorkingCopy wc) {
		J2SEAspectTab tab = new J2SEAspectTab();
		tab.createControl(shell);
		tab.initializeFrom(wc);
		return tab;
	}

	/** Ticks or clears the package whose label is given, as a click on its check box does. */
	private static void check(J2SEAspectTab tab, String label, boolean checked) {
		// A programmatic setChecked sends no event, so the Selection event with detail CHECK is
		// sent by hand.
		TreeItem item = item(tab, label);
		item.setChecked(checked);
		Event event = new Event();
		event.item = item;
		event.detail = SWT.CHECK;
		item.getParent().notifyListeners(SWT.Selection, event);
	}

	/**
	 * Searches two levels only, top items then their direct children. The first match wins, so a
	 * top-level label hides a child with the same label.
	 */
	private static TreeItem item(J2SEAspectTab tab, String label) {
		Tree tree = find((Composite) tab.getControl());
		for (TreeItem top : tree.getItems()) {
			if (top.getText().equals(label))
				return top;
			for (TreeItem child : top.getItems())
				if (child.getText().equals(label))
					return child;
		}
		throw new AssertionError("no package " + label);
	}

	/**
	 * Only the direct children of the tab's control are searched, and the first Tree among them is
	 * returned.
	 */
	private static Tree find(Composite composite) {
		for (Control control : composite.getChildren())
			if (control instanceof Tree)
				return (Tree) control;
		throw new AssertionError("no tree");
	}
}
