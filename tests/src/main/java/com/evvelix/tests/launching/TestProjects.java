/*
 * Builds the workspace fixtures the launch tests use. create makes, fills and fully builds a Java
 * project, configuration makes a launch working copy of a given type, and run launches it and
 * pumps the UI event loop until the VM ends. aopXml and trace then read back what the launch wrote
 * into the project folder. run must be called on the UI thread, because it takes
 * Display.getCurrent.
 */
package com.evvelix.tests.launching;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.swt.widgets.Display;

/** Java projects made for the launch tests, and their launches. */
class TestProjects {

	/**
	 * A built Java project with src and bin; files are given as project-relative path, content
	 * (text or bytes) pairs; extra are more classpath entries or null.
	 */
	static IJavaProject create(String name, IClasspathEntry[] extra, Object... files) throws Exception {
		// The project must not exist yet, because IProject.create fails otherwise, so each test
		// uses its own project name.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		// Adding the Java nature installs the Java builder, which the full build below needs.
		description.setNatureIds(new String[] { JavaCore.NATURE_ID });
		project.setDescription(description, null);
		// files must hold path and content pairs. Content is byte[] or String, and a String is
		// written as UTF-8.
		for (int i = 0; i < files.length; i += 2) {
			IFile file = project.getFile((String) files[i]);
			// Parent folders are made first; for example, src/app/Main.java makes src and then
			// src/app.
			mkdirs(file.getParent());
			Object content = files[i + 1];
			file.create(new ByteArrayInputStream(content instanceof byte[] ? (byte[]) content
					: ((String) content).getBytes(StandardCharsets.UTF_8)), true, null);
		}
		List<IClasspathEntry> entries = new ArrayList<>();
		// Source is always src and output always bin, followed by the default JRE container and
		// then the extra entries in their given order.
		entries.add(JavaCore.newSourceEntry(project.getFullPath().append("src")));
		entries.add(JavaRuntime.getDefaultJREContainerEntry());
		if (extra != null)
			entries.addAll(List.of(extra));
		IJavaProject javaProject = JavaCore.create(project);
		javaProject.setRawClasspath(entries.toArray(new IClasspathEntry[0]), project.getFullPath().append("bin"), null);
		// The build runs in the calling thread. An error marker anywhere in the project, such as a
		// compile error in a given source, fails the test here rather than during the launch.
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);
		if (project.findMaxProblemSeverity(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE) == IMarker.SEVERITY_ERROR)
			throw new AssertionError("build errors in " + name);
		return javaProject;
	}

	private static void mkdirs(IContainer container) throws CoreException {
		// Recurses up to the first existing ancestor; the project is not an IFolder, so the
		// recursion stops there at the latest.
		if (container instanceof IFolder && !container.exists()) {
			mkdirs(container.getParent());
			((IFolder) container).create(true, true, null);
		}
	}

	/** A configuration of the given EvveLix type for the project's main type and packages. */
	static ILaunchConfigurationWorkingCopy configuration(String type, IJavaProject project, String mainType,
			String... packages) throws CoreException {
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		// A null container makes a local configuration named after the main type; this working
		// copy is never saved here.
		ILaunchConfigurationWorkingCopy wc = manager.getLaunchConfigurationType(type).newInstance(null, mainType);
		wc.setAttribute(IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME, project.getElementName());
		wc.setAttribute(IJavaLaunchConfigurationConstants.ATTR_MAIN_TYPE_NAME, mainType);
		// The packages to trace are stored as a list attribute.
		wc.setAttribute("SELECTED_PACKAGES", List.of(packages));
		return wc;
	}

	/** Runs the configuration and waits (events dispatched) until the launched VM ends. */
	static ILaunch run(ILaunchConfigurationWorkingCopy wc) throws Exception {
		ILaunch launch = wc.launch(ILaunchManager.RUN_MODE, null);
		Display display = Display.getCurrent();
		// Waits at most 120000 ms. On time-out the launch comes back unterminated, so the caller's
		// later checks of exit value or files fail.
		long end = System.currentTimeMillis() + 120000;
		while (!launch.isTerminated() && System.currentTimeMillis() < end) {
			// readAndDispatch keeps UI events running while waiting; the 20 ms sleep happens only
			// when no event was pending.
			if (!display.readAndDispatch())
				Thread.sleep(20);
		}
		return launch;
	}

	static String aopXml(IJavaProject project) throws Exception {
		// Reads the aop.xml that the launch writes under evvelix/META-INF in the project folder.
		return new String(java.nio.file.Files.readAllBytes(new File(project.getProject().getLocation().toFile(),
				"evvelix/META-INF/aop.xml").toPath()), StandardCharsets.UTF_8);
	}

	/** The join points of the main thread's trace written into the launch's working directory. */
	static List<?> trace(IJavaProject project, String workingDirectory) throws Exception {
		// The file name is fixed to the main thread's trace and is looked up in the project
		// location joined with workingDirectory.
		File file = new File(project.getProject().getLocation().append(workingDirectory).toFile(), "CallTrace_main.ser");
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return (List<?>) in.readObject();
		}
	}

}
