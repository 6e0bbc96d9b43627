/*
 * Supplies the JUnit 4 pointcut to the inherited aspect generation, matching methods annotated
 * with org.junit.Test as well as JUnit 3 style test methods.
 */
package com.evvelix.launching.junit;

/**
 * A JUnitLaunchHelper for JUnit 4.
 */

public class JUnit4LaunchHelper extends JUnitLaunchHelper {

	/* (non-Javadoc)
	 * @see com.evvelix.launching.junit.JUnitLaunchHelper#getJUnitPointcutLine()
	 */
	protected String getJUnitPointcutLine() {
		return "<pointcut name=\"junitTest\" expression=\"execution(@org.junit.Test * *(..)) || " +
				"execution(* junit.framework.TestCase+.test*()) \"/>";
	}

}
