/*
 * Eclipse UI plugin class whose first constructed instance becomes a static singleton returned by
 * getDefault. The helpers wrap a message in a Status tagged with the bundle's name, then either
 * write it to the plugin log or show it in an error dialog.
 */
package com.evvelix.wizard;

import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class MJWizardPlugin extends AbstractUIPlugin {
	private static MJWizardPlugin singleton;

	public static MJWizardPlugin getDefault() {
		return singleton;
	}

	public MJWizardPlugin() {
		super();
		// Only the first instance is stored; any later instance leaves the singleton unchanged.
		if (singleton == null) {
			singleton = this;
		}
	}
	public String getPluginName() {
		// Reads the Bundle-Name manifest header from the singleton's bundle, not from this
		// instance.
		return (String) singleton.getBundle().getHeaders().get("Bundle-Name");
	}
	public void logMessage(int severity, int code, String message,
			Throwable exp) {
		singleton.getLog().log(
				new Status(severity, getPluginName(), code, message, exp));
	}
	public void showMessage(Shell shell, int severity, int code, String message,
			Throwable exp, String title) {
		Status status = new Status(severity, getPluginName(), code, message,
				exp);
		new ErrorDialog(shell, title, null, status, severity).open();
	}
	protected void initializeImageRegistry(ImageRegistry reg) {

	}
}
