/*
 * Shows one text field holding a host key for the user to copy. The key is computed once in the
 * constructor and put into the field when the control is built. If computing it fails, the field
 * stays empty, because FullLicenseWizard checks key generation itself before it adds this page.
 */
package com.evvelix.wizard.register;

import com.evvelix.wizard.util.HostEncoder;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class FullLicenseFormPage extends WizardPage {

	private StringDialogField hostKey;
	/**
	 * Starts as an empty string so createControl still has a non-null value to show if key
	 * generation throws.
	 */
	private String hostKeyValue = "";

	protected FullLicenseFormPage(String pageName) {
		super(pageName);
		hostKey = new StringDialogField();
		
		setTitle("Host Key for Full License");
		setDescription("Copy the Host Key shown below and go to the url that you received with your order to download the license file.");
		// Try to generate host key.
		try {
			// Computed here rather than in createControl, so the key exists before any control is
			// built; any Throwable, including errors, is swallowed.
			hostKeyValue = HostEncoder.getHostKey("Full");
		}
		catch(Throwable th) {
			// Do nothing.
			// A failure to generate host key will be handled in wizard. So no
			// need to handle here.
		}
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
		
		hostKey.setLabelText("Host Key");
		hostKey.setText(hostKeyValue);

		StringDialogField[] fields= new StringDialogField[] { hostKey };

		// doDefaultLayout creates the label and text widgets for each field, and only after that
		// can getTextControl return a widget to stretch horizontally.
		LayoutUtil.doDefaultLayout(composite, fields, false);
		for (int i= 0; i < fields.length; i++) {
			LayoutUtil.setHorizontalGrabbing(fields[i].getTextControl(null));
		}

		// The wizard can only display the page once it has been given this composite.
		setControl(composite);
		Dialog.applyDialogFont(composite);
	}
}
