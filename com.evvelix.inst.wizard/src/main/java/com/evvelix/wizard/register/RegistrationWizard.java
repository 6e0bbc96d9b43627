/*
 * Runs a two-step evaluation registration: a form page collects the user's details and a results
 * page submits them. Pages are added only when host key generation succeeds. Otherwise an error
 * dialog appears and the wizard has no pages, so canFinish returns false.
 */
package com.evvelix.wizard.register;

import com.evvelix.wizard.util.HostEncoder;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.internal.ui.wizards.NewElementWizard;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class RegistrationWizard extends NewElementWizard {
	private RegnFormPage regnFormPage;
	private RegnResultsPage resultsPage;

	public RegistrationWizard() {
	}

	@Override
	public void addPages() {

		boolean success = true;
		
		// Try to generate host key.
		// If this fails then inform user with some error message
		try {
			// Called only to test whether a key can be generated; the value is discarded and each
			// page computes its own.
			HostEncoder.getHostKey("Evaluation");
		}
		catch(Throwable th) {
			MessageDialog.openError(getShell(), "Host Key Generation Failed",
			"Generating a key for this host has failed. Contact Tracewise support for further details.");
			success = false;
		}
		
		if(!success) {
			return;
		}
		
		// The form page is created here because the results page reads it through getRegnFormPage
		// when it is shown.
		regnFormPage= new RegnFormPage("");
		addPage(regnFormPage);

		resultsPage= new RegnResultsPage();
		addPage(resultsPage);
	}

	@Override
	protected void finishPage(IProgressMonitor monitor)  throws InterruptedException, CoreException {

		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	@Override
	public boolean canFinish() {
		// resultsPage is non-null whenever regnFormPage is, since addPages creates both together.
		if (regnFormPage != null && regnFormPage.isPageComplete() && resultsPage.isPageComplete()) {
			return true;
		}
		return false;
	}

	@Override
	public IJavaElement getCreatedElement() {
		return null;
	}

	public RegnFormPage getRegnFormPage() {
		return regnFormPage;
	}
}
