/*
 * Builds the AspectJ load-time weaving XML for JUnit launches. generateAspect writes one concrete
 * aspect whose parent aspect depends on the execution-data tracing flag. Inside it go the
 * inherited any-execution pointcut and a JUnit test pointcut, followed by weaver options,
 * includes, excludes and dump settings from the inherited J2SE helpers. Subclasses change only the
 * test pointcut by overriding getJUnitPointcutLine, which generateAspect reaches through normal
 * method dispatch.
 */
package com.evvelix.launching.junit;

import com.evvelix.launching.j2se.J2SELaunchHelper;

/**
 * A JUnitLaunchHelper for JUnit 3.
 */

public class JUnitLaunchHelper extends J2SELaunchHelper {

	/* (non-Javadoc)
	 * @see com.evvelix.launching.j2se.J2SELaunchHelper#getAspectNameLine(boolean)
	 */
	protected String getAspectNameLine(boolean withExecutionDataTracing) {
		String aspectClassName = "com.evvelix.aspect.JUnitExecutionAspect";
		// Tracing execution data swaps only the parent aspect; the concrete aspect name written
		// below is the same in both cases.
		if (withExecutionDataTracing) {
			aspectClassName = "com.evvelix.aspect.JUnitExecutionDataAspect";
		}
		
		return "<concrete-aspect name=\"com.evvelix.inst.JUnitAspect\" extends=\""+aspectClassName+"\">";

	}

	/**
	 * Returns the pointcut line selecting the JUnit test methods.
	 */
	protected String getJUnitPointcutLine() {
		return "<pointcut name=\"junitTest\" expression=\"execution(* junit.framework.TestCase+.test*())\"/>";
	}

	/* (non-Javadoc)
	 * @see com.evvelix.launching.j2se.J2SELaunchHelper#generateAspect(java.lang.String, boolean, java.lang.String[], java.lang.String[], boolean, boolean, boolean, boolean, java.lang.String)
	 */
	public String generateAspect(String mainTypeName, boolean onlyPublic, String[] includedPackages,
			String[] excludes, boolean dumpSourceOption, boolean printDebugMsgs, boolean withExecutionDataTracing,
			boolean excludeDBDriver, String driverName) {

		StringBuffer buffer = new StringBuffer();		
		buffer.append("<aspectj>");
		
		buffer.append("\n\t<aspects>");
		buffer.append("\n\t\t"+getAspectNameLine(withExecutionDataTracing));
		buffer.append("\n\t\t\t"+getAOPXmlAnyExecPointcut(onlyPublic));
		// Runs through dispatch, so a JUnit 4 helper puts its own wider pointcut here.
		buffer.append("\n\t\t\t"+getJUnitPointcutLine());
		
		// Excluding the driver does two things: it adds an excludes pointcut inside the aspect,
		// and it adds the driver to the include list that the includes and dump-source sections
		// below then use.
		if (excludeDBDriver) {
			buffer.append("\n\t\t\t"+getAOPXmlExcludesPointcut(driverName));
			includedPackages = addDatabaseDriverToIncludes(includedPackages, driverName);
		}
		// The aspect is closed only after every pointcut has been written, so all of them sit
		// inside this concrete aspect.
		buffer.append("\n\t\t</concrete-aspect>");		
		buffer.append("\n\t</aspects>");	
		
		buffer.append(getAOPXmlWeaverOptionsText(printDebugMsgs));
		buffer.append(getAOPXmlIncludesText(includedPackages));
		buffer.append(getAOPXmlExcludesText(excludes));
		buffer.append(getAOPXmlExcludeEvveLixText());
		buffer.append(getAOPXmlDumpSourceText(dumpSourceOption, includedPackages));
		buffer.append("\n\t</weaver>");
		buffer.append("\n</aspectj>");
		return buffer.toString();
	}
}
