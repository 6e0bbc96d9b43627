/*
 * Runs an applet launch through JDT's applet delegate after checking the chosen JRE and writing
 * aop.xml, then adds the helper's VM argument and classpath entries to what JDT computes. Each
 * method makes a fresh AppletLaunchHelper, and the class keeps no fields between calls.
 */
package com.evvelix.launching.applet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jdt.internal.launching.JavaAppletLaunchConfigurationDelegate;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jdt.launching.IVMInstall;

public class AppletLauncher extends JavaAppletLaunchConfigurationDelegate {

	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {

		AppletLaunchHelper helper = new AppletLaunchHelper();
		IVMInstall selectedJRE = getVMInstall(configuration);
		helper.throwExpForBadJRE(selectedJRE, "com.evvelix.launcher.j2se");

		// The JRE 1.4 and agent port checks run only for multi-node launches; an unset
		// NODE_AGENT_PORT is passed on as "-1".
		boolean multiNodes = configuration.getAttribute("MULTI_NODES", false);
		if (multiNodes == true) {
			helper.throwExpForJRE1_4(selectedJRE, "com.evvelix.launcher.j2se");
			helper.throwExpForBadAgentPort(configuration.getAttribute("NODE_AGENT_PORT", "-1"), "com.evvelix.launcher.j2se");
		}

		// The main type is read as stored, with a null default, unlike the J2SE launcher, which
		// verifies it first.
		String mainTypeName = configuration.getAttribute(IJavaLaunchConfigurationConstants.ATTR_MAIN_TYPE_NAME, (String) null);
		// aop.xml is written before super.launch so that it is on disk when the applet VM starts.
		helper.generateAopXml(configuration, mainTypeName);

		super.launch(configuration, mode, launch, monitor);
	}

	public String getVMArguments(ILaunchConfiguration configuration) throws CoreException {
		AppletLaunchHelper helper = new AppletLaunchHelper();
		String originalArgs = super.getVMArguments(configuration);
		// The extra argument is joined directly onto JDT's arguments, and no separator is added
		// here.
		return originalArgs + helper.getExtraVMArgument(configuration, getVMInstall(configuration));
	}

	public String[] getClasspath(ILaunchConfiguration configuration) throws CoreException {
		AppletLaunchHelper helper = new AppletLaunchHelper();
		String[] classPathEntries = super.getClasspath(configuration);
		return helper.getClasspath(configuration, getVMInstall(configuration), classPathEntries);
	}

	/**
	 * JDT builds the launched VM's classpath with getClasspathAndModulepath, so the helper's
	 * entries are added to its classpath part here too.
	 */
	public String[][] getClasspathAndModulepath(ILaunchConfiguration configuration) throws CoreException {
		String[][] paths = super.getClasspathAndModulepath(configuration);
		paths[0] = new AppletLaunchHelper().getClasspath(configuration, getVMInstall(configuration), paths[0]);
		return paths;
	}
}
