/*
 * Checks J2SELaunchHelper and its JUnit and applet subclasses directly, without starting a VM. The
 * JRE checks use dynamic-proxy JREs that answer only a version and a vendor. The port checks use a
 * socket held open here, and the classpath, VM argument and aop.xml text are compared piece by
 * piece with expected strings. Only the classpath test needs a built workspace project, which it
 * gets from TestProjects.
 */
package com.evvelix.tests.launching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.IVMInstall2;
import org.eclipse.jdt.launching.IVMInstall3;
import org.junit.Test;

import com.evvelix.launching.applet.AppletLaunchHelper;
import com.evvelix.launching.j2se.J2SELaunchHelper;
import com.evvelix.launching.junit.JUnit4LaunchHelper;
import com.evvelix.launching.junit.JUnitLaunchHelper;

/** The branches of EvveLixLaunchHelper the launches rest on. */
public class LaunchHelperTest {

	/**
	 * Shared by every test method; JUnit 4 makes a new test instance for each test method, so each
	 * test gets a fresh helper.
	 */
	private final J2SELaunchHelper helper = new J2SELaunchHelper();

	/** A JRE reporting the given version and vendor. */
	private static IVMInstall jre(String version, String vendor) {
		// The proxy also implements IVMInstall2 and IVMInstall3, so casts to either succeed.
		// getJavaVersion answers version, and evaluateSystemProperties answers a map holding only
		// java.vendor, or an empty map when vendor is null. Every other method returns null, so a
		// called method with a primitive return type would throw NullPointerException.
		return (IVMInstall) Proxy.newProxyInstance(LaunchHelperTest.class.getClassLoader(),
				new Class<?>[] { IVMInstall.class, IVMInstall2.class, IVMInstall3.class }, (proxy, method, args) -> {
					if (method.getName().equals("getJavaVersion"))
						return version;
					if (method.getName().equals("evaluateSystemProperties"))
						return vendor == null ? Map.of() : Map.of("java.vendor", vendor);
					return null;
				});
	}

	/**
	 * Passes only when check throws CoreException whose status message equals message exactly. If
	 * check returns normally, fail reports message itself, and that AssertionError is not caught
	 * here.
	 */
	private static void assertRefused(String message, Check check) {
		try {
			check.run();
			fail(message);
		} catch (CoreException e) {
			assertEquals(message, e.getStatus().getMessage());
		}
	}

	interface Check {
		void run() throws CoreException;
	}

	@Test
	public void jreAndAgentPortChecks() throws Exception {
		// A full version string with a vendor passes both checks; throwing nothing is the
		// assertion.
		helper.throwExpForBadJRE(jre("17.0.2", "Eclipse Adoptium"), "p");
		helper.throwExpForJRE1_4(jre("17.0.2", "Eclipse Adoptium"), "p");
		assertRefused("JRE 1.3.1 is not supported. JRE 1.4 or above only are supported.",
				() -> helper.throwExpForBadJRE(jre("1.3.1", "Sun"), "p"));
		// Refused, unlike 17.0.2 with a vendor above; either the bare version form or the missing
		// java.vendor causes this, and the test does not separate the two.
		assertRefused("JRE 17 is not supported. JRE 1.4 or above only are supported.",
				() -> helper.throwExpForBadJRE(jre("17", null), "p"));
		// Only the multiple-JVM check refuses 1.4.2, and its message names it by the shorter 1.4.
		assertRefused("JRE 1.4 is not supported when tracing applications on multiple JVM's",
				() -> helper.throwExpForJRE1_4(jre("1.4.2", "Sun"), "p"));

		helper.throwExpForBadAgentPort("0", "p");
		// Binding port 0 lets the OS pick a free port, and keeping the socket open inside try
		// makes that port busy while the check runs.
		try (ServerSocket used = new ServerSocket(0)) {
			int port = used.getLocalPort();
			assertRefused("Failed to start EvveLix node agent at port " + port + ". Enter a valid port number which is not already in use.",
					() -> helper.throwExpForBadAgentPort(String.valueOf(port), "p"));
		}
		// Non-numeric text gets the same message as a busy port, with the raw text where the
		// number would be.
		assertRefused("Failed to start EvveLix node agent at port abc. Enter a valid port number which is not already in use.",
				() -> helper.throwExpForBadAgentPort("abc", "p"));
	}

	/** A JRE above 1.7 gets the aspect jar and evvelix folder first on the classpath and the weaver agent. */
	@Test
	public void classpathAndVmArgumentsOfCurrentJres() throws Exception {
		IJavaProject project = TestProjects.create("HelperApp", null, "src/a/Main.java", "package a;\npublic class Main {}\n");
		ILaunchConfigurationWorkingCopy wc = TestProjects.configuration("com.evvelix.launcher.j2se.javaApplication", project, "a.Main", "a");
		// With bin as the only given entry, the result has three entries: the aspect jar, which
		// must exist on disk, then the project's evvelix folder as an absolute path, then the
		// given entries in order.
		String[] classpath = helper.getClasspath(wc, jre("17.0.2", "Eclipse Adoptium"), new String[] { "bin" });
		File evvelix = new File(project.getProject().getLocation().toFile(), "evvelix");
		assertEquals(3, classpath.length);
		assertTrue(classpath[0], classpath[0].endsWith(File.separator + "EvveLixAspect.jar") && new File(classpath[0]).isFile());
		assertEquals(Arrays.asList(evvelix.getAbsolutePath(), "bin"), Arrays.asList(classpath[1], classpath[2]));

		wc.setAttribute("MULTI_NODES", true);
		wc.setAttribute("NODE_AGENT_PORT", "4000");
		String args = helper.getExtraVMArgument(wc, jre("21", "Oracle Corporation"));
		// Cuts from just past -javaagent: (11 characters) to the end of aspectjweaver.jar (17
		// characters); for example, -javaagent:/x/aspectjweaver.jar yields /x/aspectjweaver.jar.
		String weaver = args.substring(args.indexOf("-javaagent:") + 11, args.indexOf("aspectjweaver.jar") + 17);
		assertTrue(weaver, new File(weaver).isFile());
		// With MULTI_NODES on and NODE_AGENT_PORT 4000, the arguments end with a closing double
		// quote, then both system properties, with the port last.
		assertTrue(args, args.endsWith("\" -Dcom.evvelix.startedInEclipse=true -Dcom.evvelix.agent.port=4000"));
		// a 1.4 JRE's boot classpath entries are joined by the platform's separator
		args = helper.getExtraVMArgument(wc, jre("1.4.2", "Sun"));
		assertTrue(args, args.contains("aspectwerkz-core-2.0.jar" + File.pathSeparator));
	}

	/** Includes, excludes and the driver text of aop.xml; the JUnit 3 against the JUnit 4 pointcut. */
	@Test
	public void aopXmlText() {
		// With this set of flags and a driver name as the last argument, the output names the data
		// aspect, adds an exclusion pointcut for the driver's package and includes that package in
		// the weaver.
		String aop = helper.generateAspect("a.Main", false, new String[] { "a", "b.c" }, new String[0], false, true, true, true, "MySQL");
		assertTrue(aop, aop.contains("extends=\"com.evvelix.aspect.J2SEExecutionDataAspect\""));
		assertTrue(aop, aop.contains("<pointcut name=\"anyExecution\" expression=\"execution( * *.*(..)) || execution( *.new(..))\"/>"));
		assertTrue(aop, aop.contains("<pointcut name=\"excludedPointcut\" expression=\"execution(* com.mysql.jdbc..*.*(..)) || execution(com.mysql.jdbc..*.new(..))\"/>"));
		// Include order is each selected package with ..* appended, then the driver package, then
		// the main class. The helper's own packages are excluded last, and the weaver options keep
		// a trailing space inside the quotes.
		assertTrue(aop, aop.contains("<weaver options=\"-proceedOnError -nowarn -XaddSerialVersionUID -showWeaveInfo -verbose \">"
				+ "\n\t\t<include within=\"a..*\"/>\n\t\t<include within=\"b.c..*\"/>\n\t\t<include within=\"com.mysql.jdbc..*\"/>"
				+ "\n\t\t<include within=\"a.Main\"/>\n\t\t<exclude within=\"com.evvelix..*\"/>\n\t</weaver>"));
		// With every flag off and an empty driver name, no excludedPointcut appears.
		assertTrue(helper.generateAspect("a.Main", true, new String[] { "a" }, new String[0], false, false, false, false, "").indexOf("excludedPointcut") < 0);

		// Both JUnit helpers get the same arguments, so only the test pointcut differs. JUnit 3
		// matches test* methods of TestCase subclasses, and JUnit 4 puts @Test-annotated methods
		// ahead of that.
		String junit3 = new JUnitLaunchHelper().generateAspect("a.T", true, new String[] { "a" }, new String[0], false, false, false, false, "");
		String junit4 = new JUnit4LaunchHelper().generateAspect("a.T", true, new String[] { "a" }, new String[0], false, false, false, false, "");
		assertTrue(junit3, junit3.contains("extends=\"com.evvelix.aspect.JUnitExecutionAspect\""));
		assertTrue(junit3, junit3.contains("<pointcut name=\"junitTest\" expression=\"execution(* junit.framework.TestCase+.test*())\"/>"));
		assertTrue(junit4, junit4.contains("<pointcut name=\"junitTest\" expression=\"execution(@org.junit.Test * *(..)) || execution(* junit.framework.TestCase+.test*()) \"/>"));

		// with the dump option each include gets a dump line at the weaver's end
		String dump = "<exclude within=\"com.evvelix..*\"/>\n\t\t<dump within=\"a..*\"/>\n\t</weaver>";
		// The applet and JUnit helpers are held as J2SELaunchHelper here. With the single package
		// a, each of the three must put one dump line right after the exclude.
		for (J2SELaunchHelper each : new J2SELaunchHelper[] { helper, new AppletLaunchHelper(), new JUnitLaunchHelper() }) {
			String dumped = each.generateAspect("a.T", true, new String[] { "a" }, new String[0], true, false, false, false, "");
			assertTrue(dumped, dumped.contains(dump));
		}
	}
}
