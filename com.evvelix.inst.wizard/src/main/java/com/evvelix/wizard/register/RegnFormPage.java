/*
 * Collects a name, company, email address and a generated host key for evaluation registration,
 * and reports to the wizard whether the form is complete. createControl builds the four fields,
 * locks the host key text against editing and registers the page as the listener of every field.
 * On each edit, dialogFieldChanged recomputes completeness from all four texts. The getters give
 * the values to the results page, which builds the request from them.
 */
package com.evvelix.wizard.register;

import com.evvelix.wizard.util.HostEncoder;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class RegnFormPage extends WizardPage implements IDialogFieldListener {

	private StringDialogField name;
	
	private StringDialogField companyName;

	private StringDialogField emailAddress;
	
	private StringDialogField hostKey;
	
	protected RegnFormPage(String pageName) {
		super(pageName);
		
		name= new StringDialogField();
		companyName= new StringDialogField();
		emailAddress= new StringDialogField();
		hostKey= new StringDialogField();
		
		setTitle("Get Evaluation License");
		setDescription("Register with Tracewise to get the full evaluation license file.");
	}

	@Override
	public void createControl(Composite parent) {

		initializeDialogUnits(parent);
		
		Composite composite= new Composite(parent, SWT.NONE);
		composite.setFont(parent.getFont());

		int numColumns= 1;

		composite.setLayout(new GridLayout(numColumns, false));
		GridData gd= new GridData(GridData.FILL_HORIZONTAL);
		composite.setLayoutData(gd);
		
		name.setLabelText("Your Name");
		companyName.setLabelText("Company Name");
		emailAddress.setLabelText("email Address");
		hostKey.setLabelText("Host Key");

		try {
			// Any Throwable leaves the host key blank, and an empty host key keeps
			// dialogFieldChanged from marking the page complete.
			hostKey.setText(HostEncoder.getHostKey("Evaluation"));
		}
		catch(Throwable th) {
			// Do nothing.
			// A failure to generate host key will be handled in wizard. So no
			// need to handle here.
		}

		// The array order sets the on-screen order: host key first, then email, name and company.
		StringDialogField[] fields= new StringDialogField[] { hostKey, emailAddress, name, companyName };

		LayoutUtil.doDefaultLayout(composite, fields, false);
		for (int i= 0; i < fields.length; i++) {
			LayoutUtil.setHorizontalGrabbing(fields[i].getTextControl(null));
		}
		
		// This must follow doDefaultLayout, which creates the text widget that getTextControl
		// returns.
		hostKey.getTextControl(null).setEditable(false);

		for (int i= 0; i < fields.length; i++) {
			fields[i].setDialogFieldListener(this);
		}
		
		// The page starts incomplete, and only dialogFieldChanged can mark it complete, so the
		// user cannot move on until a field change finds every field filled.
		setPageComplete(false);
		
		setControl(composite);
		Dialog.applyDialogFont(composite);
	}
	
	@Override
	public void dialogFieldChanged(DialogField field) {
		// Reads every field, not only the changed one, so the result reflects the whole form; for
		// example, with a host key present, filling name, company and email makes the page
		// complete, and clearing any one of them makes it incomplete again.
		String name = this.name.getTextControl(null).getText();
		String companyName = this.companyName.getTextControl(null).getText();
		String email = this.emailAddress.getTextControl(null).getText();
		String hostKey = this.hostKey.getTextControl(null).getText();
		
		if( isEmpty(name) || isEmpty(companyName) || isEmpty(email) || 
			isEmpty(hostKey) ) {

			setPageComplete(false);
		}
		else {
			setPageComplete(true);
		}
	}
	
	private boolean isEmpty(String val) {
		// Only null or zero length counts as empty, so a value of a single space passes.
		if( val == null || val.length() == 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the field's stored text, which the results page URL-encodes into the request.
	 */
	public String getName() {
		return name.getText();
	}

	public String getCompanyName() {
		return companyName.getText();
	}

	public String getEmail() {
		return emailAddress.getText();
	}

	public String getHostKey() {
		return hostKey.getText();
	}
}
