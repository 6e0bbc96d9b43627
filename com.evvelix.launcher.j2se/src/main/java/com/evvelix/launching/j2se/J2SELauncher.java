/*
 * Runs a Java application launch through JDT's standard delegate. It first checks the selected JRE
 * and writes aop.xml with J2SELaunchHelper, then adds the helper's VM argument and classpath
 * entries to the values JDT computes. Each method uses its own helper instance.
 */
package com.evvelix.launching.j2se;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.JavaLaunchDelegate;

public class J2SELauncher extends JavaLaunchDelegate {

	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {

		J2SELaunchHelper helper = new J2SELaunchHelper();
		IVMInstall selectedJRE = getVMInstall(configuration);
		helper.throwExpForBadJRE(selectedJRE, "com.evvelix.launcher.j2se");

		boolean multiNodes = configuration.getAttribute("MULTI_NODES", false);
		// The JRE 1.4 and agent port checks apply only when MULTI_NODES is true; an unset port is
		// passed as "-1".
		if (multiNodes == true) {
			helper.throwExpForJRE1_4(selectedJRE, "com.evvelix.launcher.j2se");
			helper.throwExpForBadAgentPort(configuration.getAttribute("NODE_AGENT_PORT", "-1"), "com.evvelix.launcher.j2se");
		}

		// verifyMainTypeName throws a CoreException when no main type is set, so the launch stops
		// before aop.xml is built.
		String mainTypeName = verifyMainTypeName(configuration);
		helper.generateAopXml(configuration, mainTypeName);

		super.launch(configuration, mode, launch, monitor);
	}

	public String getVMArguments(ILaunchConfiguration configuration) throws CoreException {
		J2SELaunchHelper helper = new J2SELaunchHelper();
		String originalArgs = super.getVMArguments(configuration);
		return originalArgs + helper.getExtraVMArgument(configuration, getVMInstall(configuration));
	}

	public String[] getClasspath(ILaunchConfiguration configuration) throws CoreException {
		J2SELaunchHelper helper = new J2SELaunchHelper();
		String[] classPathEntries = super.getClasspath(configuration);
		// The helper receives JDT's entries, and the array it returns is the full classpath used.
		return helper.getClasspath(configuration, getVMInstall(configuration), classPathEntries);
	}

	/**
	 * JDT builds the launched VM's classpath with getClasspathAndModulepath, so the helper's
	 * entries are added to its classpath part here too.
	 */
	public String[][] getClasspathAndModulepath(ILaunchConfiguration configuration) throws CoreException {
		String[][] paths = super.getClasspathAndModulepath(configuration);
		// Only the classpath part is replaced; paths[1], the module path, is returned as JDT built
		// it.
		paths[0] = new J2SELaunchHelper().getClasspath(configuration, getVMInstall(configuration), paths[0]);
		return paths;
	}
}
