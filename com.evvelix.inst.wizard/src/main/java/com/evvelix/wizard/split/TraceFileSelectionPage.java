/*
 * Collects up to four trace file paths, an output path and a chunk size, and enables Finish only
 * once isFormFilled holds. Trace fields browse through changeControlPressed, which accepts only a
 * file that deserializes, while the output field picks a directory and appends a fixed name. One
 * listener on every field rechecks the form on each edit, and SplitWizard reads the result through
 * getTraceFiles and getChunkSize.
 */
package com.evvelix.wizard.split;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IStringButtonAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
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

/**
 * Wizard page for selecting the trace files to merge and the merged output file.
 */
public class TraceFileSelectionPage extends WizardPage implements IStringButtonAdapter{

	/**
	 * Four fixed slots; createControl fills them and every loop over trace fields follows this
	 * length.
	 */
	private StringButtonDialogField[] traceFiles = new StringButtonDialogField[4];
	private StringButtonDialogField mergedFile;
	private StringDialogField chunkSize;
	/**
	 * Shared by the trace fields, the output field and the chunk size field, so any edit
	 * re-evaluates completion.
	 */
	private MergeFilesDialogListener fileFieldListener = new MergeFilesDialogListener();

	protected TraceFileSelectionPage(String name) {
		super(name);
		setTitle("Select Trace Files to Merge"); //$NON-NLS-1$
		setDescription("Select all the trace files that need to merged into " +
				"a single file."); //$NON-NLS-1$
	}

	/**
	 * Keeps non-empty entries in field order and skips blank slots, so entries in slots 1 and 3
	 * give a two-element array.
	 */
	public String[] getTraceFiles(){
		ArrayList traceFilesArray = new ArrayList();
		for(int i=0; i < traceFiles.length ; i++){
			String traceFile = traceFiles[i].getText();
			if(traceFile != null && traceFile.length() > 0){
				traceFilesArray.add(traceFile);
			}
		}
		return (String[])traceFilesArray.toArray(new String[traceFilesArray.size()]);
	}
	
	public String getOutputFile(){
		return mergedFile.getText();
	}

	/**
	 * The number of join points per split file; 0 when the entry is not a number.
	 */
	public int getChunkSize(){
		// Surrounding spaces are trimmed, so " 10 " gives 10; " -3 " parses to -3, which
		// isFormFilled rejects.
		try{
			return Integer.parseInt(chunkSize.getText().trim());
		}catch (NumberFormatException e) {
			return 0;
		}
	}
	
	public boolean isFormFilled(){
		int fileCount = 0;
		for(int i=0; i < traceFiles.length ; i++){
			String traceFileName = traceFiles[i].getText();
			if(traceFileName != null && traceFileName.length() > 0){
				fileCount++;
			}
		}
		
		String mergedFileName = mergedFile.getText();
		// Needs at least two filled trace fields, a non-empty output path and a positive chunk
		// size; a single trace file or a chunk size of 0 keeps Finish disabled.
		if(fileCount > 1 && mergedFileName != null && mergedFileName.length() > 0 && getChunkSize() > 0){
			return true;		
		}
		return false;
	}
	
	private void initTraceFileField(StringButtonDialogField field, Composite parent){
		field.setDialogFieldListener(fileFieldListener);
		field.setLabelText("Trace File");
		field.setButtonLabel("Browse");
		field.doFillIntoGrid(parent, 3);
	}
	
	public void createControl(Composite parent) {
		initializeDialogUnits(parent);

		Composite containerComposite = new Composite(parent, SWT.NONE);
		containerComposite.setFont(parent.getFont());
		containerComposite.setLayout(new GridLayout(1, false));
		containerComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
		for(int i=0; i < traceFiles.length; i++){
			// The page itself is the button adapter, so each trace field's Browse goes to
			// changeControlPressed.
			traceFiles[i] = new StringButtonDialogField(this);
			initTraceFileField(traceFiles[i], containerComposite);
		}
		
		mergedFile = new StringButtonDialogField(new MergeFileButtonAdapter());
		mergedFile.setDialogFieldListener(fileFieldListener);
		mergedFile.setLabelText("Merged File");
		mergedFile.setButtonLabel("Browse");
		mergedFile.doFillIntoGrid(containerComposite, 3);
		
		chunkSize = new StringDialogField();
		chunkSize.setDialogFieldListener(fileFieldListener);
		chunkSize.setLabelText("Join Points per File");
		
        StringButtonDialogField[] containedFields =
            new StringButtonDialogField[traceFiles.length + 1];
        System.arraycopy(traceFiles,0,containedFields,0,traceFiles.length);
        containedFields[traceFiles.length] = mergedFile;
        
        // Only the button fields get the default layout; the chunk size field is added to the grid
        // afterwards, so it comes last.
        LayoutUtil.doDefaultLayout(containerComposite, containedFields, false);
        
        for(int i=0; i < containedFields.length; i++){
        	LayoutUtil.setHorizontalGrabbing(containedFields[i].getTextControl(null));
        }
        chunkSize.doFillIntoGrid(containerComposite, 3);
        LayoutUtil.setHorizontalGrabbing(chunkSize.getTextControl(null));
        
		// Starts incomplete because every field is empty until the user edits one.
		setPageComplete(false);
		setControl(containerComposite);

		Dialog.applyDialogFont(containerComposite);
	}
	public void changeControlPressed(DialogField field) {
		FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN);
		String selectedFile = fileDialog.open();
		// Cancel returns without change; a file failing isValidTraceFile is refused with a message
		// and the field keeps its old text.
		if (selectedFile == null)
			return;
        
		// check selected file is a valid file or not
		if(isValidTraceFile(selectedFile)){
			((StringButtonDialogField) field).setText(selectedFile);
		}else {
			MessageDialog.openInformation(getShell(), "Invalid trace file", "Invalid trace file");
		}
	}

	public IWizardPage getNextPage() {
		// No further pages, so Finish is the only way forward.
		return null;
	}
	
	private boolean isValidTraceFile(String traceFileName){
		boolean isValidFile = true;
		try{
			// Valid means the file deserializes as one object of any type; any error, including a
			// missing class, makes it invalid.
			ObjectInputStream objectInputStream = new ObjectInputStream(new FileInputStream(traceFileName));
			objectInputStream.readObject();
			objectInputStream.close();
		}catch (Throwable e) {
			isValidFile = false;
		}
		
		return isValidFile;
	}
	
	class MergeFileButtonAdapter implements IStringButtonAdapter{

		public void changeControlPressed(DialogField field) {
			// Only a directory is chosen; the output name inside it is always MergedFiles.ser.
			DirectoryDialog mergedFileDialog = new DirectoryDialog(getShell(), SWT.OPEN);
			String dirName = mergedFileDialog.open(); 
			if (dirName == null)
				return;
			((StringButtonDialogField) field).setText(dirName + File.separator + "MergedFiles.ser");
		}
	}

	class MergeFilesDialogListener implements IDialogFieldListener{
	    	public void dialogFieldChanged(DialogField field) {
	    		// Recomputed from all fields on each change, so clearing one field can disable
	    		// Finish again.
	    		if(isFormFilled()){
	    			setPageComplete(true);
	    		}else{
	    			setPageComplete(false);
	    		}
	    	}
	}
}
