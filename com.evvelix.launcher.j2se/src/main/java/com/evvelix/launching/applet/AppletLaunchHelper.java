/*
 * Produces the aop.xml text for an applet launch by reusing the Java application weaving setup
 * from its parent helper. Only the concrete aspect name and the pointcut that marks where the
 * traced program starts are changed.
 */
package com.evvelix.launching.applet;

import com.evvelix.launching.j2se.J2SELaunchHelper;

public class AppletLaunchHelper extends J2SELaunchHelper {

	protected String getAspectNameLine(boolean logData) {
		String extendString = "com.evvelix.aspect.J2SEExecutionAspect";
		if (logData)
			extendString = "com.evvelix.aspect.J2SEExecutionDataAspect";
		// With logData true the generated line extends com.evvelix.aspect.J2SEExecutionDataAspect;
		// otherwise it extends J2SEExecutionAspect, under the applet's own concrete aspect name.
		return "<concrete-aspect name=\"com.evvelix.inst.AppletAspect\" extends=\"" + extendString + "\">";
	}

	protected String getAppletPointcutLine(String mainClass) {
		// An applet viewer loads the applet class instead of calling its main method, so
		// beforeMain matches the static initialization of that class.
		return "<pointcut name=\"beforeMain\" expression=\" staticinitialization(" + mainClass + ")\"/>";
	}

	public String generateAspect(String mainClass, boolean onlyPublic, String[] includedPackages, String[] excludedPackages,
			boolean dumpAJSources, boolean printDebugMsgs, boolean logData, boolean captureSQL, String dbDriver) {
		StringBuffer aopXml = new StringBuffer();
		aopXml.append("<aspectj>");
		aopXml.append("\n\t<aspects>");
		aopXml.append("\n\t\t" + getAspectNameLine(logData));
		aopXml.append("\n\t\t\t" + getAOPXmlAnyExecPointcut(onlyPublic));
		aopXml.append("\n\t\t\t" + getAppletPointcutLine(mainClass));

		if (captureSQL) {
			aopXml.append("\n\t\t\t" + getAOPXmlExcludesPointcut(dbDriver));
			includedPackages = addDatabaseDriverToIncludes(includedPackages, dbDriver);
		}

		aopXml.append("\n\t\t</concrete-aspect>");
		aopXml.append("\n\t</aspects>");

		aopXml.append(getAOPXmlWeaverOptionsText(printDebugMsgs));

		aopXml.append(getAOPXmlIncludesText(includedPackages));

		// The applet class is listed as an include of its own, beside the selected packages.
		aopXml.append("\n\t\t<include within=\"" + mainClass + "\"/>");

		aopXml.append(getAOPXmlExcludesText(excludedPackages));
		aopXml.append(getAOPXmlExcludeEvveLixText());
		aopXml.append(getAOPXmlDumpSourceText(dumpAJSources, includedPackages));

		aopXml.append("\n\t</weaver>");
		aopXml.append("\n</aspectj>");
		return aopXml.toString();
	}

}
