/*
 * Wizard page with two text fields for the license server name and port, prefilled from the
 * configuration-scope preferences that FloatingLicenseWizard writes. Each edit re-parses the port
 * into serverPortInt and recomputes page completeness. getServerPort returns that cached value, so
 * it reflects the port only after at least one field change. Prefilled values alone do not
 * complete the page.
 */
package com.evvelix.wizard.license.prefs;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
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
import org.eclipse.swt.widgets.Text;

public class FloatingServerSettingsPage extends WizardPage implements IDialogFieldListener {

    private StringDialogField serverNameField = new StringDialogField();
    private StringDialogField serverPortField = new StringDialogField();
    
    /**
     * Last parsed port; 0 means not yet edited, not a number, or literally zero.
     */
    private int serverPortInt = 0;
    
    protected FloatingServerSettingsPage(String pageName) {
        super(pageName);
        
        setTitle("EvveLix Floating License Server Settings");
        setDescription("Enter the EvveLix floating license server name/IP and port number.");
    }
    
    public void createControl(Composite parent) {

        initializeDialogUnits(parent);
        
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setFont(parent.getFont());
        composite.setLayout(new GridLayout(1, false));
        composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        serverNameField.setLabelText("License Server Name");
        serverPortField.setLabelText("License Server Port");
        IEclipsePreferences eclipsePreferences = (new ConfigurationScope()).getNode(FloatingLicenseWizard.umlDiagramPluginId);
        String value = eclipsePreferences.get(FloatingLicenseWizard.serverName, "");
        // The default -1 marks a missing port so the field shows blank; a stored 8080 shows as
        // "8080".
        int valueInt = eclipsePreferences.getInt(FloatingLicenseWizard.serverPort, -1);
        serverNameField.setText(value);
        serverPortField.setText(valueInt == -1 ? "" : valueInt+"");
        
        StringDialogField [] serverSettingFields = new StringDialogField[2];
        serverSettingFields[0] = serverNameField;
        serverSettingFields[1] = serverPortField;        
        // doDefaultLayout creates the label and text widgets, so getTextControl(null) below
        // returns controls that already exist.
        LayoutUtil.doDefaultLayout(composite, serverSettingFields, false);
        for (int i = 0; i < serverSettingFields.length; i++) {
            Text t = serverSettingFields[i].getTextControl(null);
            LayoutUtil.setHorizontalGrabbing(t);
        }
        
        // Listeners are attached after the setText calls above, so prefilling fires no
        // completeness check.
        for (int i = 0; i < serverSettingFields.length; i++) {
            serverSettingFields[i].setDialogFieldListener(this);
        }
        // Starts incomplete even when both fields were prefilled; the user must edit a field
        // before Finish is enabled.
        setPageComplete(false);
        
        setControl(composite);
        Dialog.applyDialogFont(composite);
    }
    
    // called when the server name or port field is changed
    public void dialogFieldChanged(DialogField field) {
        // Reads the live widget text so the check uses exactly what is currently typed.
        String serverNameString = serverNameField.getTextControl(null).getText();
        String serverPortString = serverPortField.getTextControl(null).getText();
        try{
            // "8080" gives 8080; an empty or non-numeric entry such as "abc" throws and is mapped
            // to 0.
            serverPortInt = Integer.parseInt(serverPortString);
        }catch (NumberFormatException num){
            serverPortInt = 0;
        }
        // Complete only when the name is non-empty and the port parsed to a nonzero value; "0"
        // counts as missing.
        if ((isEmpty(serverNameString)) || 
                (serverPortInt==0)){
            setPageComplete(false);
        } else {
            setPageComplete(true);
        }
    }
    private boolean isEmpty(String value) {
        // A name made only of spaces counts as non-empty.
        return value==null || value.length()==0;
    }
    
    public String getServerName() {
        // Taken from the field's stored text rather than from a cached copy.
        return serverNameField.getText();
    }
    public int getServerPort() {
        return serverPortInt;
    }
}
