/*
 * One-page wizard that merges the trace files chosen on MergeFilesSelectionPage into its output
 * file. On finish it works on the display thread: it first opens each trace file to confirm it can
 * be read, then hands the list and output path to JoinPointMap.mergeFiles. Either failure is
 * logged through the plugin with code 100 and shown in an error dialog whose texts come from
 * Messages.
 */
package com.evvelix.wizard.merge;

import com.evvelix.aspect.JoinPointMap;
import com.evvelix.wizard.MJWizardPlugin;

import java.io.FileInputStream;
import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.internal.ui.wizards.NewElementWizard;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class MergeWizard extends NewElementWizard {
    
    private MergeFilesSelectionPage mergePage;
  
    public void addPages() {
        mergePage = new MergeFilesSelectionPage("");
        addPage(mergePage);
    }
    
    protected void finishPage(IProgressMonitor pm) 
        throws InterruptedException, CoreException { 
       
        // Dialogs must be created on the display thread, and syncExec waits for the whole check
        // and merge to end.
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
            	String [] traceFiles = mergePage.getTraceFiles();
            	// make sure every trace file can be opened before merging
            	for(int i=0; i<traceFiles.length; i++) {
            		try {
            			// Opened and closed only to test access; the first file that fails aborts
            			// the run before any merging.
            			FileInputStream fis = new FileInputStream(traceFiles[i]);
            			fis.close();
            		} catch (IOException ioe) {
            			MJWizardPlugin.getDefault().logMessage(IStatus.ERROR , 100, 
            					"The trace file is not found:"+traceFiles[i], ioe);
            			MessageDialog.openError(getShell(), Messages.getString("MergeWizard.1"), Messages.getString("MergeWizard.2"));
            			// Leaves only the runnable, so finishPage still returns normally after the
            			// error dialog.
            			return;
            		}
            	}
                try {
                    // getTraceFiles is called again, rebuilding the same filtered list from the
                    // current field text.
                    JoinPointMap.mergeFiles(mergePage.getTraceFiles(), mergePage.getOutputFile());
                } catch (Throwable t) {
                	MJWizardPlugin.getDefault().logMessage(IStatus.ERROR , 100, 
                			"Failed to merge the trace files", t);
                	MessageDialog.openError(getShell(), Messages.getString("MergeWizard.1"), Messages.getString("MergeWizard.2"));
                }
            }
        });
    }
    public IJavaElement getCreatedElement() {
        return null;
    }
    
}
