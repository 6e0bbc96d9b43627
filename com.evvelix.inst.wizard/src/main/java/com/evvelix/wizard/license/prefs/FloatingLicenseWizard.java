/*
 * One-page wizard that collects a floating license server name and port and, on finish, stores
 * them in the configuration-scope preferences node named by umlDiagramPluginId. The three
 * constants are shared with FloatingServerSettingsPage, which reads the same node and keys to
 * prefill its fields. Finish is enabled exactly when that page reports itself complete.
 */
package com.evvelix.wizard.license.prefs;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.internal.ui.wizards.NewElementWizard;
import org.eclipse.swt.widgets.Display;
import org.osgi.service.prefs.BackingStoreException;

public class FloatingLicenseWizard extends NewElementWizard {
    final static String umlDiagramPluginId = "com.evvelix.umlDiagram";
    final static String serverName = "EvveLixFloatingServerName";
    final static String serverPort = "EvveLixFloatingServerPort";
    
    private FloatingServerSettingsPage serverSettingsPage;
  
    public void addPages() {
        serverSettingsPage = new FloatingServerSettingsPage("");
        addPage(serverSettingsPage);
    }
    
    protected void finishPage(IProgressMonitor pm) 
        throws InterruptedException, CoreException { 
       
        // syncExec runs the store on the display thread and blocks until it has finished.
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                IEclipsePreferences ep = (new ConfigurationScope()).getNode(umlDiagramPluginId);
                ep.put(serverName,serverSettingsPage.getServerName());
                // The port is the value the page parsed on its last field change, which is nonzero
                // whenever the page is complete.
                ep.putInt(serverPort,serverSettingsPage.getServerPort());
                try {
                    // flush writes the node to its backing store; on failure the error is only
                    // printed and finishing still proceeds.
                    ep.flush();
                } catch (BackingStoreException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    public boolean canFinish(){ 
        if (serverSettingsPage.isPageComplete()) {
            return true;
        } else {
            return false;
        }
    }
    public IJavaElement getCreatedElement() {
        // The wizard creates no Java element, so there is nothing to return.
        return null;
    }
    
    public FloatingServerSettingsPage getServerSettingsPage () {
        return serverSettingsPage;
    }
}
