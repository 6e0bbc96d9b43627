package com.evvelix.wizard.register;

import com.evvelix.wizard.util.HostEncoder;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.internal.ui.wizards.NewElementWizard;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Wizard with just FullLicenseFormPage. Finishing creates no Java element and does no work.
 */
public class FullLicenseWizard extends NewElementWizard {

	private FullLicenseFormPage regnFormPage;

	public FullLicenseWizard() {
	}

	@Override
	public void addPages() {

		boolean success = true;
		
		// Try to generate host key.
		// If this fails then inform user with some error message
		try {
			// This only checks that a key can be generated and discards the result. The page
			// computes the key again itself.
			HostEncoder.getHostKey("Full");
		}
		catch(Throwable th) {
			MessageDialog.openError(getShell(), "Host Key Generation Failed",
			"Generating a key for this host has failed. Contact Tracewise support for further details.");
			success = false;
		}
		
		if(!success) {
			// Returning here leaves the wizard with no pages.
			return;
		}
		
		regnFormPage= new FullLicenseFormPage("");
		addPage(regnFormPage);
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
		// The page never changes its completeness flag, so WizardPage's default decides. Without a
		// host key there is no page and nothing to finish.
		if (regnFormPage != null && regnFormPage.isPageComplete()) {
			return true;
		}
		return false;
	}

	@Override
	public IJavaElement getCreatedElement() {
		return null;
	}
}
