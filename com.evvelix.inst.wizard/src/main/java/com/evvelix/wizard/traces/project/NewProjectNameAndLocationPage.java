package com.evvelix.wizard.traces.project;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.ide.IDEWorkbenchPlugin;
import org.eclipse.ui.internal.ide.dialogs.IDEResourceInfoUtils;

public class NewProjectNameAndLocationPage extends WizardPage {
	
	private boolean useDefaults  = true;
	private String initialProjectFieldValue = "EvveLixTraceFiles"; //$NON-NLS-1$
	private IPath initialLocationFieldValue;
	private String customLocationFieldValue;
	private Text projectNameField;
	private Text locationPathField;
	private Label locationLabel;
	private Button browseButton;
	
	private Listener nameModifyListener = new Listener() {
		public void handleEvent(Event e) {
			setLocationForSelection();
			setPageComplete(NewProjectNameAndLocationPage.this.validatePage());
		}
	};
	private Listener locationModifyListener = new Listener() {
		public void handleEvent(Event e) {
			setPageComplete(NewProjectNameAndLocationPage.this.validatePage());
		}
	};
    /**
    * Width of single project field (not including project handle).
    */
   private static final int SIZING_TEXT_FIELD_WIDTH = 250;


	
	public NewProjectNameAndLocationPage(String pageName) {
		super(pageName);
		setPageComplete(false);
		initialLocationFieldValue = Platform.getLocation();
		customLocationFieldValue = ""; //$NON-NLS-1$
        
	}


	public IWizardPage getNextPage() {
		return null;
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setFont(parent.getFont());

		// Set the help for this page.
		PlatformUI.getWorkbench().getHelpSystem()
		.setHelp(composite, "org.eclipse.ui.ide.new_project_wizard_page_context"); //$NON-NLS-1$

		// Construct controls to choose a project name and a project directory
		// on composite.
		createProjectNameGroup(composite);
		createProjectLocationGroup(composite);

		// Initialize all elements to appropriate values.
		setPageComplete(validatePage());

		// Set control for composite.
		setErrorMessage(null);
		setMessage(null);
		setControl(composite);
	}
	/**
	 * Defines the content of the project location group.
	 * 
	 * @param projectGroup parent control
	 */
    private final void createProjectLocationGroup(Composite projectGroup) {
        // Font and size information
        Font font = projectGroup.getFont();

        Composite locationComposite = new Composite(projectGroup, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 3;
        locationComposite.setLayout(layout);
        locationComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        locationComposite.setFont(font);

		final Button useDefaultsButton = new Button(locationComposite,
			SWT.CHECK | SWT.RIGHT);
		useDefaultsButton.setText("Use Default"); 
		useDefaultsButton.setSelection(useDefaults);
		useDefaultsButton.setFont(font);
		GridData buttonData = new GridData();
		buttonData.horizontalSpan = 3;
		useDefaultsButton.setLayoutData(buttonData);
		createUserSpecifiedProjectLocationGroup(locationComposite,
			!useDefaults);
		useDefaultsButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				useDefaults = useDefaultsButton.getSelection();
				browseButton.setEnabled(!useDefaults);
				locationPathField.setEnabled(!useDefaults);
				locationLabel.setEnabled(!useDefaults);
				if (useDefaults) {
					customLocationFieldValue = locationPathField.getText();
					setLocationForSelection();
				} else
					locationPathField.setText(customLocationFieldValue);
			}
		});
    }


	private final void createProjectNameGroup(Composite parent) {
        // project specification group
        Font font = parent.getFont();
        Composite projectGroup = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        projectGroup.setLayout(layout);
        projectGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // new project label
        Label projectLabel = new Label(projectGroup, SWT.NONE);
        projectLabel.setFont(font);
        projectLabel.setText(Messages.WizardNewProjectCreationPage_nameLabel);

        // new project name entry field
        projectNameField =new Text(projectGroup, SWT.BORDER);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.widthHint =SIZING_TEXT_FIELD_WIDTH;
        projectNameField.setLayoutData(data);
        projectNameField.setFont(font);
        
        if (initialProjectFieldValue != null)
        	projectNameField.setText(initialProjectFieldValue);

       
        projectNameField.addListener(SWT.Modify, nameModifyListener);


	}
	 /**
     * Creates the controls for specifying a non-default project location.
     * 
     * @param locationComposite parent control
	 * @param enabled whether the controls are initially enabled
     */
	private void createUserSpecifiedProjectLocationGroup(Composite locationComposite , boolean enabled) {

		Font font = locationComposite.getFont();
			
		// location label
		locationLabel = new Label(locationComposite, SWT.NONE);
		locationLabel.setFont(font);
		locationLabel.setText(Messages.WizardNewProjectCreationPage_locationLabel);
		locationLabel.setEnabled(enabled);
		
		// project location entry field
		locationPathField = new Text(locationComposite, SWT.BORDER);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = SIZING_TEXT_FIELD_WIDTH;
		locationPathField.setLayoutData(data);
		locationPathField.setFont(font);
		locationPathField.setEnabled(enabled);

		// browse button
		browseButton = new Button(locationComposite, SWT.PUSH);
		browseButton.setFont(font);
		browseButton.setText(Messages.WizardNewProjectCreationPage_browseLabel);
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				handleLocationBrowseButtonPressed();
			}
		});
		browseButton.setEnabled(enabled);

		if (initialLocationFieldValue != null)
			locationPathField.setText(initialLocationFieldValue.append(getProjectNameFieldValue()).toOSString());
			// Add the listener after the setting of the contents
		locationPathField.addListener(SWT.Modify, locationModifyListener);
	}
    /**
     * Returns the current project location path as entered by 
     * the user, or its anticipated initial value.
     * @return the project location path or its anticipated initial value.
     */
    
    IPath getLocationPath() {
        if (useDefaults) 
            return initialLocationFieldValue;
        return new Path(getProjectLocationFieldValue());
    }

	/**
	 * Creates a project resource handle for the current project name field
	 * value. The project handle is created relative to the workspace root.
	 * <p>
	 * This method does not create the project resource.
	 * </p>
	 * 
	 * @return the new project resource handle
	 */
	IProject getProjectHandle() {
		return ResourcesPlugin.getWorkspace().getRoot().getProject(
			getProjectName());
	}

	/**
	 * Returns the current project name as entered by the user, or its
	 * anticipated initial value.
	 * 
	 * @return the project name, its anticipated initial value, or
	 *         <code>null</code> if no project name is known
	 */
	private String getProjectName() {
		if (projectNameField == null) {
			return initialProjectFieldValue;
		}
		return getProjectNameFieldValue();
	}
    /**
     * Returns the value of the project name field
     * with leading and trailing spaces removed.
     * 
     * @return the project name in the field
     */
    String getProjectNameFieldValue() {
        if (projectNameField == null) {
            return ""; //$NON-NLS-1$
        }
        return projectNameField.getText().trim();
    }
    /**
     * Returns the value of the project location field
     * with leading and trailing spaces removed.
     * 
     * @return the project location directory in the field
     */
    String getProjectLocationFieldValue() {
        if (locationPathField == null) {
            return ""; //$NON-NLS-1$
        }
        return locationPathField.getText().trim();
    }
    /**
     * Open an appropriate directory browser
     */
    private void handleLocationBrowseButtonPressed() {
    	
        DirectoryDialog dialog = new DirectoryDialog(locationPathField.getShell());
        dialog.setMessage(Messages.WizardNewProjectCreationPage_directoryLabel);

        String dirName = getProjectLocationFieldValue();
        if (dirName.length() > 0 && IDEResourceInfoUtils.exists(dirName)) {
            dialog.setFilterPath(new Path(dirName).toOSString());
        }

        String selectedDirectory = dialog.open();
        if (selectedDirectory != null) {
            customLocationFieldValue = selectedDirectory;
            locationPathField.setText(customLocationFieldValue);
        }
    }
    /*
     * see @DialogPage.setVisible(boolean)
     */
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) 
            projectNameField.setFocus();
        
    }
    private boolean isExistingProjectLocation() {
        IPath path = getLocationPath().append(".project"); //$NON-NLS-1$
        return path.toFile().exists();
    }


	/**
	 * Sets the initial project name that this page will use when created. The name
	 * is ignored if the createControl(Composite) method has already been called.
	 * Leading and trailing spaces in the name are ignored.
	 * 
	 * @param name initial project name for this page
	 * @see IWorkspace#validateName(String, int)
	 */
	void setInitialProjectName(String name) {
		if (name == null) {
			initialProjectFieldValue = null;
		} else {
			initialProjectFieldValue = name.trim();
		}
	}
    /**
     * Sets the location for the current selection.
     * @see #locationPathField
     * @see #useDefaults
     */
    private void setLocationForSelection() {
        if (useDefaults ) {
            IPath defaultPath = Platform.getLocation().append(getProjectNameFieldValue());
            locationPathField.setText(defaultPath.toOSString());
        }
    }
    /**
     * Returns whether this page's visual components contain valid values.
     * This method is hooked to changes to the project name and location fields.
     */
    private boolean validatePage() {
        IWorkspace workspace = IDEWorkbenchPlugin.getPluginWorkspace();

        String projectFieldContents = getProjectNameFieldValue();
        if (projectFieldContents.equals("")) { //$NON-NLS-1$
            setErrorMessage(null);
            setMessage(Messages.WizardNewProjectCreationPage_projectNameEmpty); 
            return false; 
        }

		IStatus nameStatus = workspace.validateName(projectFieldContents,
			IResource.PROJECT);
		if (!nameStatus.isOK()) {
			setErrorMessage(nameStatus.getMessage());
			return false;
		}
 
        String locationFieldContents = getProjectLocationFieldValue();
        if (locationFieldContents.equals("")) { //$NON-NLS-1$
            setErrorMessage(null);
            setMessage(Messages.WizardNewProjectCreationPage_projectLocationEmpty); //$NON-NLS-1$
            return false; 
        }

        IPath path = new Path(""); //$NON-NLS-1$
        if( ! path.isValidPath(locationFieldContents)) {
            setErrorMessage(Messages.WizardNewProjectCreationPage_locationError);
            return false;
        }

        if (!useDefaults && Platform.getLocation().isPrefixOf(new Path(locationFieldContents))) {
            setErrorMessage(Messages.WizardNewProjectCreationPage_defaultLocationError); //$NON-NLS-1$
            return false;
        }
 
        IProject handle = getProjectHandle();
        if (handle.exists()) {
            setErrorMessage(Messages.WizardNewProjectCreationPage_projectExistsMessage); //$NON-NLS-1$
            return false; 
        }
        
        if (isExistingProjectLocation()){
            setErrorMessage(Messages.WizardNewProjectCreationPage_projectLocationExistsMessage);
            return false;
        }
        
        setErrorMessage(null);
        setMessage(null);  
		return true;
	}
}
