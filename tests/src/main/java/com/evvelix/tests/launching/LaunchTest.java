/*
 * Runs real launches end to end. Each test builds a workspace project through TestProjects,
 * launches one of the configuration types, waits for the VM to end and reads back the generated
 * META-INF/aop.xml and the serialized main-thread trace. In that trace each call is linked to its
 * return, and assertCallAndReturn finds a call by signature and checks its caller class, its
 * target class and the two-way link. The last test expects misconfigured multi-JVM launches to
 * throw CoreException from launch with an exact message.
 */
package com.evvelix.tests.launching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.net.ServerSocket;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.namespace.PackageNamespace;
import org.osgi.framework.wiring.BundleWire;
import org.osgi.framework.wiring.BundleWiring;

import com.evvelix.aspect.ISequenceJoinPoint;

/** The three EvveLix launches, each run on a project made here, and their refusals. */
public class LaunchTest {

	/**
	 * Service.work returns its argument doubled. Every project here includes it, so each trace
	 * holds a call from the launched class into another class.
	 */
	static final String SERVICE = "package app;\npublic class Service {\n\tpublic String work(String s) {\n\t\treturn s + s;\n\t}\n}\n";

	@Test
	public void javaApplicationIsTraced() throws Exception {
		IJavaProject project = TestProjects.create("TracedApp", null, "src/app/Service.java", SERVICE, "src/app/Main.java",
				"package app;\npublic class Main {\n\tpublic static void main(String[] args) {\n\t\tnew Service().work(\"x\");\n\t}\n}\n");
		// Configured for main type app.Main with app as the selected package; exit value 0 shows
		// the woven program ran to its end.
		ILaunch launch = TestProjects.run(TestProjects.configuration("com.evvelix.launcher.j2se.javaApplication", project, "app.Main", "app"));
		assertEquals(0, launch.getProcesses()[0].getExitValue());
		String aop = TestProjects.aopXml(project);
		assertTrue(aop, aop.contains("extends=\"com.evvelix.aspect.J2SEExecutionAspect\""));
		// The main type's main method appears in aop.xml under its exact execution signature.
		assertTrue(aop, aop.contains("execution(public static void app.Main.main(String[]))"));
		assertTrue(aop, aop.contains("<include within=\"app..*\"/>"));
		List<?> trace = TestProjects.trace(project, "");
		assertCallAndReturn(trace, "app.Service.work(String)", "app.Main", "app.Service");
		ISequenceJoinPoint main = assertCallAndReturn(trace, "app.Main.main(String[])", "app.Main", "app.Main");
		// The call to main is the first join point and its return is the last, so main encloses
		// the whole run.
		assertSame(main, trace.get(0));
		assertSame(main.getMatchingJoinPoint(), trace.get(trace.size() - 1));
	}

	@Test
	public void appletIsTraced() throws Exception {
		byte[] viewer;
		// The viewer class bytes come from this test's class loader and go under viewer/ in the
		// project. That folder is added as a library entry, so the launch can load class
		// StandInAppletViewer from the project classpath.
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("StandInAppletViewer.class")) {
			viewer = in.readAllBytes();
		}
		IJavaProject project = TestProjects.create("TracedApplet", new IClasspathEntry[] { JavaCore.newLibraryEntry(new Path("/TracedApplet/viewer"), null, null) },
				"viewer/StandInAppletViewer.class", viewer, "src/app/Service.java", SERVICE, "src/app/HelloApplet.java",
				"package app;\npublic class HelloApplet extends java.applet.Applet {\n\tpublic void init() {\n\t\tnew Service().work(\"init\");\n\t}\n}\n");
		ILaunchConfigurationWorkingCopy wc = TestProjects.configuration("com.evvelix.launcher.j2se.javaApplet", project, "app.HelloApplet", "app");
		// Sets the applet viewer class that the applet launch starts to the class placed above.
		wc.setAttribute(IJavaLaunchConfigurationConstants.ATTR_APPLET_APPLETVIEWER_CLASS, "StandInAppletViewer");
		ILaunch launch = TestProjects.run(wc);
		assertEquals(0, launch.getProcesses()[0].getExitValue());
		String aop = TestProjects.aopXml(project);
		assertTrue(aop, aop.contains("name=\"com.evvelix.inst.AppletAspect\""));
		assertTrue(aop, aop.contains("staticinitialization(app.HelloApplet)"));
		// This trace is read from bin inside the project, not from the project folder as in the
		// other launches.
		List<?> trace = TestProjects.trace(project, "bin");
		assertCallAndReturn(trace, "app.HelloApplet.init()", "app.HelloApplet", "app.HelloApplet");
		// The recorded caller of Service.work is HelloApplet, whose init makes the call.
		assertCallAndReturn(trace, "app.Service.work(String)", "app.HelloApplet", "app.Service");
	}

	private static IClasspathEntry library(Bundle bundle) throws Exception {
		// Turns the bundle's jar or directory on disk into a library classpath entry.
		return JavaCore.newLibraryEntry(new Path(FileLocator.getBundleFile(bundle).getPath()), null, null);
	}

	@Test
	public void junitTestIsTraced() throws Exception {
		Bundle junit = Platform.getBundle("org.junit");
		Bundle hamcrest = null;
		// Follows the package wires of the running org.junit bundle to the bundle that provides
		// org.hamcrest. The project then compiles and runs against the same two libraries as this
		// test runtime.
		for (BundleWire wire : junit.adapt(BundleWiring.class).getRequiredWires(PackageNamespace.PACKAGE_NAMESPACE))
			if ("org.hamcrest".equals(wire.getCapability().getAttributes().get(PackageNamespace.PACKAGE_NAMESPACE)))
				hamcrest = wire.getProvider().getBundle();
		IJavaProject project = TestProjects.create("TracedTests", new IClasspathEntry[] { library(junit), library(hamcrest) },
				"src/app/Service.java", SERVICE, "src/app/ServiceTest.java",
				"package app;\npublic class ServiceTest {\n\t@org.junit.Test\n\tpublic void work() {\n\t\torg.junit.Assert.assertEquals(\"aa\", new Service().work(\"a\"));\n\t}\n}\n");
		ILaunchConfigurationWorkingCopy wc = TestProjects.configuration("com.evvelix.launcher.j2se.junit", project, "app.ServiceTest", "app");
		// TEST_KIND selects the JUnit 4 loader. With LOG_CALL_DATA set, aop.xml is expected to
		// name the data aspect, and join points to carry target instance text.
		wc.setAttribute("org.eclipse.jdt.junit.TEST_KIND", "org.eclipse.jdt.junit.loader.junit4");
		wc.setAttribute("LOG_CALL_DATA", true);
		// The exit value is not checked here; only the files the run leaves behind are.
		TestProjects.run(wc);
		String aop = TestProjects.aopXml(project);
		assertTrue(aop, aop.contains("extends=\"com.evvelix.aspect.JUnitExecutionDataAspect\""));
		assertTrue(aop, aop.contains("execution(@org.junit.Test * *(..))"));
		List<?> trace = TestProjects.trace(project, "");
		ISequenceJoinPoint test = assertCallAndReturn(trace, "app.ServiceTest.work()", "app.ServiceTest", "app.ServiceTest");
		assertSame(test, trace.get(0));
		assertCallAndReturn(trace, "app.Service.work(String)", "app.ServiceTest", "app.Service");
		// Expects the second join point to be a data join point whose target instance text begins
		// with app.Service@.
		assertTrue(((com.evvelix.aspect.ISequenceDataJoinPoint) trace.get(1)).getTargetInstance().startsWith("app.Service@"));
	}

	/** Multiple JVMs: a port in use stops a Java application; JUnit refuses them at all. */
	@Test
	public void multipleJvmLaunchesAreRefused() throws Exception {
		IJavaProject project = TestProjects.create("RefusedApp", null, "src/app/Service.java", SERVICE);
		// The bound socket keeps its port busy while the launch is tried, so the node agent port
		// check must refuse it.
		try (ServerSocket used = new ServerSocket(0)) {
			ILaunchConfigurationWorkingCopy wc = TestProjects.configuration("com.evvelix.launcher.j2se.javaApplication", project, "app.Service", "app");
			wc.setAttribute("MULTI_NODES", true);
			wc.setAttribute("NODE_AGENT_PORT", String.valueOf(used.getLocalPort()));
			assertRefused(wc, "Failed to start EvveLix node agent at port " + used.getLocalPort()
					+ ". Enter a valid port number which is not already in use.");
		}
		// A JUnit configuration is refused on MULTI_NODES alone, with no port set at all.
		ILaunchConfigurationWorkingCopy wc = TestProjects.configuration("com.evvelix.launcher.j2se.junit", project, "app.Service", "app");
		wc.setAttribute("MULTI_NODES", true);
		assertRefused(wc, "Tracing applications on multiple JVM's is not supported for JUnit test cases.");
	}

	/**
	 * Goes through a full launch, unlike the helper-level check. A launch that returns normally
	 * fails with the configuration's name in the message.
	 */
	private static void assertRefused(ILaunchConfigurationWorkingCopy wc, String message) throws Exception {
		try {
			TestProjects.run(wc);
			fail("launched: " + wc.getName());
		} catch (CoreException e) {
			assertEquals(message, e.getStatus().getMessage());
		}
	}

	/** The first call with this signature, from thisClass to targetClass, and its return linked both ways. */
	static ISequenceJoinPoint assertCallAndReturn(List<?> trace, String signature, String thisClass, String targetClass) {
		// Scans in list order, so only the earliest non-return join point whose call signature
		// contains signature is checked; later matches are ignored.
		for (Object o : trace) {
			ISequenceJoinPoint call = (ISequenceJoinPoint) o;
			if (!call.isReturnCall() && call.getCallSignature().contains(signature)) {
				assertEquals(thisClass, call.getThisClass());
				assertEquals(targetClass, call.getTargetClass());
				ISequenceJoinPoint ret = call.getMatchingJoinPoint();
				assertTrue(ret.isReturnCall());
				assertSame(call, ret.getMatchingJoinPoint());
				// The return must appear later in the list than its call.
				assertTrue(trace.indexOf(ret) > trace.indexOf(call));
				return call;
			}
		}
		// Reached only when nothing matched. assertNotNull on null always fails here, with the
		// signature and the trace size as the message, so the return below is never reached.
		assertNotNull(signature + " in " + trace.size() + " join points", null);
		return null;
	}
}
