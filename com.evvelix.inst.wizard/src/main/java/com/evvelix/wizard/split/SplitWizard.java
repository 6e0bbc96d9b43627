/*
 * A one-page wizard that splits each trace file the user picked into numbered chunk files of the
 * chosen size. Finish runs FileSplitter over the page's file list, and a failure on one file is
 * reported without stopping the rest.
 */
package com.evvelix.wizard.split;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.internal.ui.wizards.NewElementWizard;
import org.eclipse.swt.widgets.Display;

import com.evvelix.wizard.MJWizardPlugin;

public class SplitWizard extends NewElementWizard {

	private TraceFileSelectionPage selectionPage;

	/**
	 * Empty constructor
	 */
	public SplitWizard() {
		super();
	}

	/* (non-Javadoc)
	 * Method declared on IWizard.
	 */
	public void addPages() {
		selectionPage = new TraceFileSelectionPage(""); //$NON-NLS-1$
		addPage(selectionPage);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.internal.ui.wizards.NewElementWizard#finishPage(org.eclipse.core.runtime.IProgressMonitor)
	 */
	protected void finishPage(IProgressMonitor monitor) throws InterruptedException, CoreException {
		// Runs on the display thread and waits for it, because the runnable reads the page's text
		// widgets.
		Display.getDefault().syncExec(
			new Runnable() {
				public void run() {
					String[] traceFiles = selectionPage.getTraceFiles();
					for (int i = 0; i < traceFiles.length; i++) {
						try {
							new FileSplitter(traceFiles[i]).splitTraceFile(selectionPage.getChunkSize());
						} catch (Exception e) {
							MJWizardPlugin.getDefault().showMessage(getShell(), IStatus.ERROR, 100,
									"Failed to split the trace file " + traceFiles[i], e, "Split Failed");
						}
					}
				}
			});
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.internal.ui.wizards.NewElementWizard#getCreatedElement()
	 */
	public IJavaElement getCreatedElement() {
		// Splitting creates no Java element, so null is returned.
		return null;
	}
}
