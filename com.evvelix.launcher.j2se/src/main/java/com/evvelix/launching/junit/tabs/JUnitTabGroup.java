/*
 * Reuses the JDT JUnit tab set and rearranges it: the first tab stays first, the aspect tab goes
 * second, and the remaining tabs follow in their original order, minus source lookup tabs.
 */
package com.evvelix.launching.junit.tabs;

import com.evvelix.launching.j2se.tabs.J2SEAspectTab;

import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

/**
 * A JUnitTabGroup.
 */

public class JUnitTabGroup extends org.eclipse.jdt.internal.junit.launcher.JUnitTabGroup  {
	
	/* (non-Javadoc)
	 * @see org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup#createTabs(org.eclipse.debug.ui.ILaunchConfigurationDialog, java.lang.String)
	 */
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		super.createTabs(dialog, mode);
		
		J2SEAspectTab aspectTab = new J2SEAspectTab();
		
		ILaunchConfigurationTab []tabs = super.getTabs();
		
		// Sized like the original list; for example, six tabs with one SourceLookupTab become the
		// first tab, the aspect tab, then the other four.
		ILaunchConfigurationTab []newTabs = new ILaunchConfigurationTab[tabs.length];
		newTabs[0] = tabs[0];
		newTabs[1] = aspectTab;

		int i = 2;
		for (int j = 1; j < tabs.length; j++) {
			// The match is on the exact class name, so subclasses of SourceLookupTab are kept.
			if (!tabs[j].getClass().getName().equals("org.eclipse.debug.ui.sourcelookup.SourceLookupTab")) {
				newTabs[i++] = tabs[j];
			}
				
		}
		
		
		setTabs(newTabs);
	}

}
