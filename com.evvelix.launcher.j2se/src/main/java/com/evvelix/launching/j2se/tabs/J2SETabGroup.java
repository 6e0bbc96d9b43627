/*
 * Builds the launch dialog tabs for J2SE launches from the standard JDT Java main, arguments, JRE,
 * classpath and common tabs, with the aspect tab placed right after the main tab.
 */
package com.evvelix.launching.j2se.tabs;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.jdt.debug.ui.launchConfigurations.JavaArgumentsTab;
import org.eclipse.jdt.debug.ui.launchConfigurations.JavaClasspathTab;
import org.eclipse.jdt.debug.ui.launchConfigurations.JavaJRETab;
import org.eclipse.jdt.debug.ui.launchConfigurations.JavaMainTab;

/**
 * A J2SETabGroup.
 */

public class J2SETabGroup extends AbstractLaunchConfigurationTabGroup {

	public J2SETabGroup() {
		super();
	}
	
	
	/* (non-Javadoc)
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTabGroup#createTabs(org.eclipse.debug.ui.ILaunchConfigurationDialog, java.lang.String)
	 */
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		J2SEAspectTab aspectTab = new J2SEAspectTab();
		// Array order is the order the tabs appear in the dialog, so the aspect tab is second of
		// six, after the main tab.
		ILaunchConfigurationTab []tabs = new ILaunchConfigurationTab []{
			new JavaMainTab(),
			aspectTab,
			new JavaArgumentsTab(),
			new JavaJRETab(),
			new JavaClasspathTab(),
			new CommonTab()
		};
		// Registers the array as this group's tabs; nothing else here creates or adds tabs.
		setTabs(tabs);
	}

}
