/*
 * Reads the EvveLix attributes of a launch configuration, turns them into aspectj aop.xml text and
 * writes that text to META-INF under the project's evvelix folder. generateAopXml drives the work:
 * it resolves the options and calls the overridable generateAspect, which uses getAspectNameLine
 * and inherited text builders. It then finds the target folder with getEvveLixPath.
 * AppletLaunchHelper overrides the two aspect-building methods, so the same writing path serves
 * applet launches.
 */
package com.evvelix.launching.j2se;

import com.evvelix.launching.core.EvveLixLaunchHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;

/**
 * Builds the load-time weaving aop.xml for a Java application launch and writes it to
 * evvelix/META-INF under the project.
 */
public class J2SELaunchHelper extends EvveLixLaunchHelper {

	protected String getAspectNameLine(boolean logData) {
		String extendString = "com.evvelix.aspect.J2SEExecutionAspect";
		if (logData)
			extendString = "com.evvelix.aspect.J2SEExecutionDataAspect";
		// logData picks the data-logging base aspect, while the concrete aspect name stays
		// com.evvelix.inst.J2SEAspect in both cases.
		return "<concrete-aspect name=\"com.evvelix.inst.J2SEAspect\" extends=\"" + extendString + "\">";
	}

	public void generateAopXml(ILaunchConfiguration configuration, String mainClass) throws CoreException {
		boolean generateAspect = !configuration.getAttribute("DONT_GENERATE_ASPECT", false); // i.e. generate by default
		if (!generateAspect)
			return;

		// Unset attributes fall back to these defaults: only public methods are traced, with no
		// debug messages, no call data, no SQL capture and an empty driver name.
		boolean onlyPublic = configuration.getAttribute("PUBLIC_ONLY", true);
		boolean printDebugMsgs = configuration.getAttribute("PRINT_DEBUG_MESSAGES", false);
		boolean logData = configuration.getAttribute("LOG_CALL_DATA", false);
		boolean captureSQL = configuration.getAttribute("CAPTURE_SQL", false);
		String dbDriver = configuration.getAttribute("DB_DRIVER", "");

		List includedPackageList = configuration.getAttribute("SELECTED_PACKAGES", Arrays.asList(new String[0]));
		// An unset SELECTED_PACKAGES gives an empty list, so includedPackages becomes a
		// zero-length array rather than null.
		String[] includedPackages = (String[]) includedPackageList.toArray(new String[includedPackageList.size()]);

		// No user excludes; only the fixed EvveLix exclude text is added.
		String[] excludedPackages = new String[] {};
		boolean dumpAJSources = configuration.getAttribute("DUMP_AJ_SOURCE", false);
		String aopXmlString = generateAspect(mainClass, onlyPublic, includedPackages, excludedPackages, dumpAJSources, printDebugMsgs, logData,
				captureSQL, dbDriver);

		String evveLixPath = getEvveLixPath(configuration);
		try {
			File targetDir = new File(evveLixPath + File.separator + "META-INF");

			if (!targetDir.exists())
				targetDir.mkdirs();

			// Any existing aop.xml is overwritten, and the finally block closes the writer even
			// when write throws.
			FileWriter out = new FileWriter(targetDir.getPath() + File.separator + "aop.xml");
			try {
				out.write(aopXmlString);
			} finally {
				out.close();
			}

		} catch (IOException e) {
			// Any IOException from opening, writing or closing the file becomes a CoreException
			// with code AOP_GENERATION_FAILED. The launchers let it propagate, so the launch stops
			// before the VM starts.
			throw new CoreException(new Status(IStatus.ERROR, "com.evvelix.launcher.j2se", AOP_GENERATION_FAILED,
					"aop.xml generation failed.", e));
		}
	}

	public String getEvveLixPath(ILaunchConfiguration configuration) throws CoreException {
		String projectName = configuration.getAttribute(IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME, "");

		// A missing or empty project name returns an empty path without looking up any project.
		if (projectName == null || projectName.length() == 0)
			return "";

		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IProject project = root.getProject(projectName);
		File projectLocation = project.getLocation().toFile();

		// For a project at /ws/app this gives /ws/app/evvelix.
		return projectLocation.getAbsolutePath() + File.separator + "evvelix";
	}

	public String generateAspect(String mainClass, boolean onlyPublic, String[] includedPackages, String[] excludedPackages,
			boolean dumpAJSources, boolean printDebugMsgs, boolean logData, boolean captureSQL, String dbDriver) {
		StringBuffer aopXml = new StringBuffer();
		aopXml.append("<aspectj>");
		aopXml.append("\n\t<aspects>");
		aopXml.append("\n\t\t" + getAspectNameLine(logData));
		aopXml.append("\n\t\t\t" + getAOPXmlAnyExecPointcut(onlyPublic));
		// The pointcut lists both the String[] and the String... form of main; for mainClass
		// app.Main, both alternatives name app.Main.main.
		aopXml.append("\n\t\t\t" + "<pointcut name=\"beforeMain\" expression=\"execution(public static void " + mainClass
				+ ".main(String[])) || execution(public static void " + mainClass + ".main(String...))\"/>");

		if (captureSQL) {
			aopXml.append("\n\t\t\t" + getAOPXmlExcludesPointcut(dbDriver));
			// The driver is added to includedPackages before the includes text and the dump source
			// text are built, so both of them see it.
			includedPackages = addDatabaseDriverToIncludes(includedPackages, dbDriver);
		}

		aopXml.append("\n\t\t</concrete-aspect>");
		aopXml.append("\n\t</aspects>");

		aopXml.append(getAOPXmlWeaverOptionsText(printDebugMsgs));

		aopXml.append(getAOPXmlIncludesText(includedPackages));

		aopXml.append("\n\t\t<include within=\"" + mainClass + "\"/>");

		aopXml.append(getAOPXmlExcludesText(excludedPackages));
		aopXml.append(getAOPXmlExcludeEvveLixText());
		aopXml.append(getAOPXmlDumpSourceText(dumpAJSources, includedPackages));

		aopXml.append("\n\t</weaver>");
		aopXml.append("\n</aspectj>");
		return aopXml.toString();
	}
}
