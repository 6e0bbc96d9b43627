/*
 * Gives the aspect tab its list of Java projects for a J2SE launch: the project named in the
 * launch configuration, followed by each project on that project's required-projects list.
 */
package com.evvelix.launching.j2se.tabs;

import com.evvelix.launching.core.AspectTab;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;

/**
 * A J2SEAspectTab.
 */

public class J2SEAspectTab extends AspectTab {

	/* (non-Javadoc)
	 * @see com.evvelix.launching.core.AspectTab#getJavaProjects(org.eclipse.debug.core.ILaunchConfiguration)
	 */
	public IJavaProject[] getJavaProjects(ILaunchConfiguration configuration) throws CoreException {
		String projectName= configuration.getAttribute(IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME, ""); //$NON-NLS-1$
		// An unset or empty project name yields an empty array, so no workspace lookup is
		// attempted.
		if ((projectName == null) || (projectName.length() == 0)) {
			return new IJavaProject[0];
		}
		IJavaProject javaProject = JavaCore.create(ResourcesPlugin.getWorkspace().getRoot().getProject(projectName));
		String[] reqProjects= new String[0];
		// A project that does not exist still comes back as element 0, just with no required
		// projects after it.
		if (javaProject.exists()) {
			reqProjects= javaProject.getRequiredProjectNames();
		}
		// Slot 0 holds the named project, so required name k lands at index k+1; for example, two
		// required names give an array of three.
		IJavaProject[] javaProjects = new IJavaProject[reqProjects.length + 1];
		javaProjects[0] = javaProject;
		for (int i= 1; i < javaProjects.length; i++) {
			javaProjects[i]= JavaCore.create(ResourcesPlugin.getWorkspace().getRoot().getProject(reqProjects[i-1]));
		}
		return javaProjects;
	}


	
	
}
