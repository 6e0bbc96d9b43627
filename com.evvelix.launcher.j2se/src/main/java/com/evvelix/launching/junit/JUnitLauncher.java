/*
 * Launches JUnit 3 and JUnit 4 tests with AspectJ weaving on top of the standard JDT JUnit
 * delegate. launch picks a helper from the configured test kind, checks the JRE and the multi-node
 * option, and generates the weaving XML through that helper before passing control to the JDT
 * launch. The VM-argument and classpath overrides always use a JUnit 3 helper: the first appends
 * its extra VM arguments, and the others let it adjust the classpath. getClasspathAndModulepath
 * adjusts only the classpath half of the JDT result.
 */
package com.evvelix.launching.junit;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jdt.internal.junit.launcher.ITestKind;
import org.eclipse.jdt.internal.junit.launcher.JUnitLaunchConfigurationConstants;
import org.eclipse.jdt.internal.junit.launcher.TestKindRegistry;
import org.eclipse.jdt.junit.launcher.JUnitLaunchConfigurationDelegate;

/**
 * A JUnitLauncher for JUnit 3 and JUnit 4.
 */
public class JUnitLauncher extends JUnitLaunchConfigurationDelegate {
	
	private JUnitLaunchHelper getJUnitLaunchHelper(ILaunchConfiguration configuration) {
		// The JUnit 3 helper is the fallback for any kind id other than the two matched below.
		JUnitLaunchHelper launchHelper = new JUnitLaunchHelper();
		ITestKind kind = getTestRunnerKind(configuration);
		if ("org.eclipse.jdt.junit.loader.junit3".equals(kind.getId())) {
			launchHelper = new JUnitLaunchHelper();
		} else if ("org.eclipse.jdt.junit.loader.junit4".equals(kind.getId())) {
			launchHelper = new JUnit4LaunchHelper();
		}		
		return launchHelper;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.debug.core.model.ILaunchConfigurationDelegate#launch(org.eclipse.debug.core.ILaunchConfiguration, java.lang.String, org.eclipse.debug.core.ILaunch, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void launch(ILaunchConfiguration configuration, String mode,
			ILaunch launch, IProgressMonitor monitor) throws CoreException {
		
		JUnitLaunchHelper launchHelper = getJUnitLaunchHelper(configuration); 
		launchHelper.throwExpForBadJRE(getVMInstall(configuration), "com.evvelix.launcher.j2se");
		// MULTI_NODES reads as false when the attribute is absent, so the multi-node check runs
		// only when it is set to true.
		if (configuration.getAttribute("MULTI_NODES", false)) {
			launchHelper.throwExpWhenMultiNodeTracingUnsupported("com.evvelix.launcher.j2se");
		}
		// The main type is verified before the XML is generated, and the XML is generated before
		// super.launch starts the VM.
		String mainTypeName = verifyMainTypeName(configuration);
		launchHelper.generateAopXml(configuration, mainTypeName);
		super.launch(configuration, mode, launch, monitor);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jdt.launching.JavaLaunchDelegate#getVMArguments(org.eclipse.debug.core.ILaunchConfiguration)
	 */
	public String getVMArguments(ILaunchConfiguration configuration)
			throws CoreException {
		// A new JUnit 3 helper is used here whatever the test kind.
		JUnitLaunchHelper launchHelper = new JUnitLaunchHelper();
		String originalArgs = super.getVMArguments(configuration);
		// The helper's output is joined to the original argument string as is, with no separator
		// added here.
		return originalArgs + launchHelper.getExtraVMArgument(configuration, getVMInstall(configuration));
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.launching.AbstractJavaLaunchConfigurationDelegate#getClasspath(org.eclipse.debug.core.ILaunchConfiguration)
	 */
	public String[] getClasspath(ILaunchConfiguration configuration)
			throws CoreException {
		JUnitLaunchHelper launchHelper = new JUnitLaunchHelper();
		return launchHelper.getClasspath(configuration, getVMInstall(configuration), super.getClasspath(configuration));
	}
	
	ITestKind getTestRunnerKind(ILaunchConfiguration configuration) {
		ITestKind testKind= JUnitLaunchConfigurationConstants.getTestRunnerKind(configuration);
		// A configuration with no recorded test kind is treated as JUnit 3.
		if (testKind.isNull()) {
			testKind=TestKindRegistry.getDefault().getKind("org.eclipse.jdt.junit.loader.junit3");
		}
		return testKind;
	}
	

	/**
	 * JDT builds the launched VM's classpath with getClasspathAndModulepath, so the helper's
	 * entries are added to its classpath part here too.
	 */
	public String[][] getClasspathAndModulepath(ILaunchConfiguration configuration) throws CoreException {
		String[][] paths = super.getClasspathAndModulepath(configuration);
		// Index 0 is the classpath and index 1 the modulepath; only index 0 goes through the
		// helper, and the modulepath is returned unchanged.
		paths[0] = new JUnitLaunchHelper().getClasspath(configuration, getVMInstall(configuration), paths[0]);
		return paths;
	}
}
