/*
 * Submits the registration data when the page is shown and displays the outcome. setVisible builds
 * a form-encoded body from the form page and posts it through SimpleConnector to a URL read from
 * the message bundle. It then maps the returned status string to a description. On any failure the
 * host key row is shown as well, so the user can register by hand. Both getPreviousPage and
 * getNextPage return null, so there is no page to go back or forward to from here.
 */
package com.evvelix.wizard.register;

import com.evvelix.wizard.merge.Messages;
import com.evvelix.wizard.util.HostEncoder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.net.UnknownHostException;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class RegnResultsPage extends WizardPage {

	/**
	 * A plain field used only for its label, which is set to a single space and laid out above the
	 * host key.
	 */
	private DialogField regnResults;
	private StringDialogField hostKey;
	
	/**
	 * The default message for any error without more specific text: network failures, IO errors
	 * and unrecognised server replies.
	 */
	private static String errorMesg = "There is some problem in connecting to tracewise.example. Please "
			+ "copy the host key below and register from tracewise.example web site.";
	private static String invalidData = "The registration data entered is not valid. Try again or "
			+ "copy the host key below and register from tracewise.example web site.";
	private static String hostExists = "A license file has already been issued for this computer. "
			+ "To get a new license file, send an email to Tracewise support with host "
			+ "key from an office email address.";
	private static String allGoodMsg = "Registration successful. You will receive the license "
			+ "file to the email address provided.";
	
	protected RegnResultsPage() {
		super("");

		setTitle("Registration Result");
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
		
		regnResults = new DialogField();
		hostKey = new StringDialogField();
		hostKey.setLabelText("Host Key");
		// Computed apart from the form page's key; a failure leaves this field blank.
		try {
			hostKey.setText(HostEncoder.getHostKey("Evaluation"));
		}
		catch(Throwable th) {
			// Do nothing.
			// A failure to generate host key will be handled in wizard. So no
			// need to handle here.
		}
		hostKey.setEnabled(true);
		regnResults.setLabelText(" ");
		
		DialogField[] fields = new DialogField[] { regnResults, hostKey };
		LayoutUtil.doDefaultLayout(composite, fields, false);
		LayoutUtil.setHorizontalGrabbing(regnResults.getLabelControl(null));
		
		setControl(composite);
		Dialog.applyDialogFont(composite);
		// Marked incomplete until setVisible runs, so Finish is unavailable before the request has
		// been sent.
		setPageComplete(false);
	}

	@Override
	public IWizardPage getPreviousPage() {
		return null;
	}

	@Override
	public void setVisible(boolean visible) {
		
		// error and message start at the generic failure text, so the branches below that set only
		// error still show the connection message.
		boolean error = false;
		String message = RegnResultsPage.errorMesg;
		try {
			// The request is sent on every call, whatever visible is; only the display update
			// below depends on visible.
			String result = sendRegnRequest();
			// HostExists and ValidationFailed get their own text and AllGood means success; any
			// other reply, including a null header, keeps errorMesg, and the constant-first equals
			// calls are safe on null.
			if("HostExists".equals(result)) {
				error = true;
				message = RegnResultsPage.hostExists;
			}
			else if("ValidationFailed".equals(result)) {
				error = true;
				message = RegnResultsPage.invalidData;
			}
			else if("AllGood".equals(result)) {
				error = false;
			}
			else {
				error = true;
			}
		}
		catch(ConnectException | MalformedURLException | UnknownHostException ex) {
			error = true;
		}
		catch(IOException ex) {
			error = true; 
		}
		
		// On error the host key row is shown so the user can register by hand; on success it is
		// hidden.
		if(visible) {
			if(error) {
				setDescription(message);
				hostKey.getTextControl(null).setVisible(true);
				hostKey.getLabelControl(null).setVisible(true);
			}
			else {
				setDescription(RegnResultsPage.allGoodMsg);
				hostKey.getTextControl(null).setVisible(false);
				hostKey.getLabelControl(null).setVisible(false);
			}
		}
		super.setVisible(visible);
		// The page is marked complete after the outcome whatever the result, which lets the wizard
		// finish.
		setPageComplete(true);
	}
	
	private String buildData() throws UnsupportedEncodingException {
	
		// The cast assumes this page belongs to a RegistrationWizard, whose form page holds the
		// entered values.
		RegistrationWizard wizard = (RegistrationWizard) getWizard();
		RegnFormPage regFormPage = wizard.getRegnFormPage();
		
		String emailKey = "email";
		String nameKey = "personName";
		String companyKey = "companyName";
		String hostKeyKey = "hostKey";
		
		String name = regFormPage.getName();
		String companyName = regFormPage.getCompanyName();
		String email  = regFormPage.getEmail();
		String hostKey = regFormPage.getHostKey();
		
		// Each key and value is URL-encoded as UTF-8 and the pairs are joined with ampersands, for
		// example email=a%40b.c&personName=A+B, with a fixed registerClicked pair at the end.
		String data = URLEncoder.encode(emailKey, "UTF-8") + "=" + URLEncoder.encode(email, "UTF-8");
        data += "&" + URLEncoder.encode(nameKey, "UTF-8") + "=" + URLEncoder.encode(name, "UTF-8");
        data += "&" + URLEncoder.encode(companyKey, "UTF-8") + "=" + URLEncoder.encode(companyName, "UTF-8");
        data += "&" + URLEncoder.encode(hostKeyKey, "UTF-8") + "=" + URLEncoder.encode(hostKey, "UTF-8");
	    data += "&" + URLEncoder.encode("registerClicked", "UTF-8") + "=" + URLEncoder.encode("registerClicked", "UTF-8" );
        return data;
	}
	
	private String sendRegnRequest() throws IOException {
		String data = buildData();
		// The endpoint comes from the "EvveLixRegnUrl" message key.
		String URL = Messages.getString("EvveLixRegnUrl");
		// Returns the server's status header value, which setVisible compares against the known
		// strings.
		return SimpleConnector.sendRegnRequest(URL, data);
	}
	
    @Override
	public IWizardPage getNextPage() {
		return null;
	}
}
