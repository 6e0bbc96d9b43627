package com.evvelix.launching.applet.tabs;

import com.evvelix.launching.j2se.tabs.J2SEAspectTab;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.jdt.debug.ui.launchConfigurations.AppletArgumentsTab;
import org.eclipse.jdt.debug.ui.launchConfigurations.AppletMainTab;
import org.eclipse.jdt.debug.ui.launchConfigurations.AppletParametersTab;
import org.eclipse.jdt.debug.ui.launchConfigurations.JavaClasspathTab;
import org.eclipse.jdt.debug.ui.launchConfigurations.JavaJRETab;

/**
 * Launch dialog tabs for applet configurations traced by EvveLix.
 */
public class AppletTabGroup extends AbstractLaunchConfigurationTabGroup {

	/*
	 * Creates the applet tabs with the EvveLix aspect tab after the applet main tab.
	 */
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		// Array order is tab order in the dialog. The J2SE aspect tab is reused because the applet
		// helper inherits the J2SE attribute reading.
		ILaunchConfigurationTab tabs[] = new ILaunchConfigurationTab[] { new AppletMainTab(),
				new J2SEAspectTab(), new AppletParametersTab(), new AppletArgumentsTab(),
				new JavaJRETab(), new JavaClasspathTab(), new CommonTab()
		};

		setTabs(tabs);
	}
}
