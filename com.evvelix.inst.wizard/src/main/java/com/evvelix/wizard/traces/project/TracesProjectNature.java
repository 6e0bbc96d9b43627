/*
 * A project nature whose configure and deconfigure do nothing. It only keeps the project that the
 * platform hands it through setProject.
 */
package com.evvelix.wizard.traces.project;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

/**
 * The traces project nature (com.evvelix.inst.wizard.tracesProjectNature); it configures nothing.
 */
public class TracesProjectNature implements IProjectNature {

	private IProject project;

	public void configure() {
	}

	public void deconfigure() {
	}

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}
}
