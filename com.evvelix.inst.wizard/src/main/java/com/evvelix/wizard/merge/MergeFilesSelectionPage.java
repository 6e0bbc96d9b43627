/*
 * Wizard page with five trace-file fields and one merged-file field, each with a Browse button.
 * Trace Browse opens a file dialog filtered to *.ser and accepts a file only if it starts with a
 * Java serialization stream header followed by an object. Merged-file Browse picks a directory and
 * appends a fixed file name. One shared listener recomputes completeness on every field change,
 * requiring at least two trace files and an output path. getTraceFiles and getOutputFile supply
 * MergeWizard's finish step and need createControl to have run first, since the fields are created
 * there.
 */
package com.evvelix.wizard.merge;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectStreamConstants;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IStringButtonAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;

public class MergeFilesSelectionPage extends WizardPage implements IStringButtonAdapter {

    /**
     * Five slots, all null until createControl fills them.
     */
    private StringButtonDialogField [] traceFiles = new StringButtonDialogField[5];
    private StringButtonDialogField mergedFile;
    /**
     * A single listener instance is shared by all six fields.
     */
    private MergeFilesDialogListener fileFieldListener = new MergeFilesDialogListener();
    
    protected MergeFilesSelectionPage(String pageName) {
        super(pageName);
        setTitle("Select Trace Files to Merge");
        setDescription("Select all the trace files that need to merged into a single file.");
    } 
    /**
     * Keeps only non-empty entries in field order: "a.ser", "", "b.ser" gives ["a.ser", "b.ser"].
     */
    public String [] getTraceFiles() {
    	List<String> traces = new ArrayList<String>();
    	for(int i=0;i<traceFiles.length;i++) {
    		String tFile = traceFiles[i].getText();
    		if(tFile!=null && tFile.length()>0) {
    			traces.add(tFile);
    		}
    	}
    	return traces.toArray(new String[traces.size()]);
    }
    public String getOutputFile(){
    	return mergedFile.getText();
    }
    /**
     * Two filled trace fields plus an output path give true; one trace file gives false whatever
     * the output is.
     */
    public boolean isFormFilled() {
    	int count=0;
    	for(int i=0;i<traceFiles.length;i++) {
    		String tFile = traceFiles[i].getText();
    		if(tFile!=null && tFile.length()>0) {
    			count++;
    		}
    	}
    	String mFile = mergedFile.getText();
    	if(count>1 && mFile!=null && mFile.length()>0) {
    		return true;
    	} else {
    		return false;
    	}
    }
    private void initTraceFileField(StringButtonDialogField dialogField, Composite parent) {
        dialogField.setDialogFieldListener(fileFieldListener);

        dialogField.setLabelText("Trace File");
        dialogField.setButtonLabel("Browse");

        // Three grid columns hold the label, the text and the button.
        dialogField.doFillIntoGrid(parent, 3);
        
    }

    public void createControl(Composite parent) {

        initializeDialogUnits(parent);
        
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setFont(parent.getFont());
        composite.setLayout(new GridLayout(1, false));
        composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        for(int i=0; i < traceFiles.length; i++) {
        	// The page itself is the trace fields' button adapter, so their Browse runs
        	// changeControlPressed below.
        	traceFiles[i] = new StringButtonDialogField(this);
        	initTraceFileField(traceFiles[i], composite);
        }
        
        // The output field gets its own adapter, so its Browse picks a directory instead of a
        // file.
        mergedFile = new StringButtonDialogField(new MergeFileButtonAdapter());
        mergedFile.setDialogFieldListener(fileFieldListener);
        mergedFile.setLabelText("Merged File");
        mergedFile.setButtonLabel("Browse");
        mergedFile.doFillIntoGrid(composite, 3);
        
        // Trace fields followed by the output field, laid out together so the columns line up.
        StringButtonDialogField[] fields = new StringButtonDialogField[traceFiles.length+1];
        System.arraycopy(traceFiles, 0, fields, 0, traceFiles.length);
        fields[traceFiles.length] = mergedFile;     
        LayoutUtil.doDefaultLayout(composite, fields, false);
        for (int i = 0; i < fields.length; i++) {
            LayoutUtil.setHorizontalGrabbing(fields[i].getTextControl(null));
        }
        
        setPageComplete(false);
        
        setControl(composite);
        Dialog.applyDialogFont(composite);
    }

    public void changeControlPressed(DialogField field) {
    	FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN);
        fileDialog.setFilterExtensions(new String[] {"*.ser"});
        String val= fileDialog.open();
        // The dialog returns null on cancel, and the field is left unchanged.
        if (val == null) {
            return;
        }
        // A rejected file leaves the field unchanged and only shows a notice.
        if (isValidTraceFile(val)) {
            ((StringButtonDialogField)field).setText(val);
        } else {
            MessageDialog.openInformation(getShell(), 
            		"Invalid trace file", "Invalid trace file");
        }
    }
    /**
     * No next page, so Finish is the only way on from this page.
     */
    public IWizardPage getNextPage() {
        return null;
    }
    
    class MergeFilesDialogListener implements IDialogFieldListener {
    	public void dialogFieldChanged(DialogField field) {
    		if(isFormFilled()) {
    			setPageComplete(true);
    		}else {
    			setPageComplete(false);
    		}
    	}
    }
    // a trace file is valid if it begins with a serialized object
    private boolean isValidTraceFile(String filePath) {
    	boolean valid = true;
    	try {
    		DataInputStream dis = new DataInputStream(new FileInputStream(filePath));
    		try {
    			// Checks the first five bytes: the stream magic short, the stream version short,
    			// then TC_OBJECT. A file shorter than that throws at the read and is caught below.
    			valid = dis.readShort() == ObjectStreamConstants.STREAM_MAGIC
    					&& dis.readShort() == ObjectStreamConstants.STREAM_VERSION
    					&& dis.readByte() == ObjectStreamConstants.TC_OBJECT;
    		} finally {
    			// Closes the stream even when a read throws.
    			dis.close();
    		}
    	} catch (Throwable ex) {
    		// Any failure, including a missing or unreadable file, marks the file invalid.
    		valid = false;
    	}
    	return valid;
    }
    class MergeFileButtonAdapter implements IStringButtonAdapter {
		public void changeControlPressed(DialogField dialogField) {
			DirectoryDialog dd = new DirectoryDialog(getShell(), SWT.OPEN);
			String path = null;
	    	// The dialog starts in the first trace file's directory; if that field is blank, path
	    	// stays null and the dialog uses its own default.
	    	String firstFile = traceFiles[0].getText();
	    	if(firstFile!=null && firstFile.length()>0) {
	    		File parentFile = new File(firstFile).getParentFile();
	    		// A bare file name has no parent, and a parent that is not an existing directory
	    		// is also dropped.
	    		if(parentFile ==null || !parentFile.isDirectory()) {
	    			path = null;
	    		} else {
		    		path = parentFile.getAbsolutePath();
	    		}
	    	}
	    	dd.setFilterPath(path);
			String val= dd.open();
			if(val!=null) {
				// Avoids a doubled separator: both "/tmp" and "/tmp/" yield
				// "/tmp/MergedTraceFile.ser".
				String ending = val.endsWith(File.separator)? "" : File.separator;
				((StringButtonDialogField)dialogField).setText(val+ending+"MergedTraceFile.ser");
			}
		}
	}
}
