package com.evvelix.wizard.traces.project;

import com.evvelix.traces.db.TraceDBManager;
import com.evvelix.wizard.MJWizardPlugin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceStatus;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.internal.ide.IDEWorkbenchPlugin;

/**
 * <p>Title: NewTracesProjectWizard </p>
 * Creates a new EvveLix traces project. The wizard uses a single
 * <code>NewProjectNameAndLocationPage</code>, which queries the user for the project name and location.
 *
 * On finish, the traces project nature is added, the trace files database is created
 * through <code>TraceDBManager.createTraceFilesDatabase(..)</code>, and a sample trace file
 * and a sample filter file are placed into the project.
 */

public class NewTracesProjectWizard extends Wizard implements INewWizard {

    /**
     * Name of the bundled sample under samples/ and of its copy in the project root. The sample
     * filter file's header also quotes it.
     */
    private final static String SAMPLE_TRACE_FILE_NAME =
            "Alfresco_Login.ser";

    /**
     * Copy buffer for copyFile: 4 * 1024 = 4096 bytes per read.
     */
    private static int bufferSize = 4 * 1024;
    private static String SEP = File.separator;

    private NewProjectNameAndLocationPage creationPage; //page to get project info and location
    private IProject newProject; //reference to the new project (created via this wizard)

    //property to keep track of the default project in the wizard
    private String initialProjectName;

    /**
     * Create a new project creation wizard.
     */
    public NewTracesProjectWizard() {
        // The section is looked up by name and created only when absent, so later runs reuse the
        // settings stored by earlier ones.
        IDialogSettings workbenchSettings =
            IDEWorkbenchPlugin.getDefault().getDialogSettings();
        IDialogSettings wizardSettings =
                workbenchSettings.getSection("NewProjectWizard"); //$NON-NLS-1$
        if (wizardSettings == null){
            wizardSettings = workbenchSettings.addNewSection("NewProjectWizard"); //$NON-NLS-1$
        }
        setDialogSettings(wizardSettings);
    }

    /**
     * Populates the wizard with pages. For our wizard, we only need a single page  
     * of type <code>NewProjectNameAndLocationPage</code>.
     */
    public void addPages() {
        creationPage = new NewProjectNameAndLocationPage("newProjectCreationPage"); //$NON-NLS-1$
        creationPage.setTitle(Messages.NewProjectWizard_title);
        creationPage.setDescription(Messages.WizardNewProjectCreationPage_description);
        // initialProjectName must be set through setInitialProjectName before pages are added,
        // because the page only receives it here.
        creationPage.setInitialProjectName(initialProjectName);
        addPage(creationPage);
    }

    protected String getConfigurePageTitle() {
        return Messages.NewProjectWizard_title;
    }

    protected String getConfigurePageDescription() {
        return Messages.WizardProjectConfigurePage_description;
    }

    protected String getReviewPageTitle() {
        return Messages.NewProjectWizard_title;
    }
    protected String getReviewPageDescription() {
        return Messages.WizardProjectReviewPage_description;
    }

    /**
     * Returns the newly created project.
     * @return the created project, or <code>null</code> if project not created
     */
    public IProject getNewProject() {
        return newProject;
    }

    /**
     * Returns the newly created project.
     * @return the created project, or <code>null</code> if the project was not yet created
     */
    public IProject getProject() {
        return newProject;
    }


    /**
     * Initializes the wizard with the current workbench and selection.
     */
    public void init(IWorkbench theWorkbench, IStructuredSelection currentSelection) {
        // initialize the default page image descriptor
        initializeDefaultPageImageDescriptor();

        // set the dialog title
        setWindowTitle(Messages.NewProjectWizard_windowTitle);
    }

    /**
     * Initializes the default page image descriptor.
     */
    protected void initializeDefaultPageImageDescriptor() {
        setDefaultPageImageDescriptor(IDEWorkbenchPlugin.getIDEImageDescriptor("icons/mnj.gif")); //$NON-NLS-1$
    }

    /**
    * Sets a default project name to be used in the wizard.
    * @param name default name to be set
    */
    public void setInitialProjectName(String name){
        // Null stays null. Otherwise surrounding whitespace is dropped, so " traces " becomes
        // "traces".
        if (name == null) {
            initialProjectName = null;
        } else {
            initialProjectName = name.trim();
        }
     }

     /**
     * Set the new project for this wizard.
     * @param newProject the new project
     */
     void setNewProject(IProject newProject) {
         this.newProject = newProject;
     }

     /**
      * Creates the project, adds the traces nature, creates the trace files database
      * and adds the sample files.
      */
     public boolean performFinish() {
         // create the project only once....
         if (getNewProject() != null)
                 return true;

         // This point is reached only while no project has been set. After the first successful
         // finish, later calls return true above and create nothing.
         IProject project = createNewProject();
        
         if (project != null) {
             setNewProject(project);
             
             // The nature is appended before the database and sample files are added.
             addTracesProjectNature(project);
             // This path only appears in the log messages. The database itself is created under
             // project.getLocation().
             String targetDbPath = creationPage.getLocationPath() + "/" +
                    creationPage.getProjectNameFieldValue();
             String msgSuc = "Created trace file database at " +
                    targetDbPath;

             String msgFail = "Failed to create trace file database at " +
                    targetDbPath;

             // A database failure is only logged. The sample files are still added and finish
             // still returns true.
             try {
                 TraceDBManager.createTraceFilesDatabase(
                         project.getLocation().toFile().getAbsolutePath(),
                         project.getName());                 
                 MJWizardPlugin.getDefault().logMessage(
                         IStatus.INFO,
                         1888,
                         msgSuc,
                         null);
             } catch (Exception e) {
                 MJWizardPlugin.getDefault().logMessage(
                         IStatus.ERROR,
                         1889,
                         msgFail,
                         e);
             }

             // Copy in the sample trace file.
             copySampleTraceFile(project);
             
             //Create a sample filter file as well.
             createSampleFilterFile(project);

             try {
                 // The sample trace file is written through java.io rather than the workspace API,
                 // so this refresh makes it a project member. DEPTH_ONE is enough because both
                 // samples sit directly in the project root.
                 project.refreshLocal(IResource.DEPTH_ONE, null);
             } catch (CoreException e) {
                 // spurious exception that we'll ignore
             }
             return true;
         }
         // Reached when creation was cancelled or failed. Returning false keeps the wizard open
         // with no project set.
         return false;
     }

     /**
      * Writes a file in properties syntax whose every entry is commented out, so on its own it
      * defines no filters.
      */
     private void createSampleFilterFile(IProject project) {
         IFile sampleFilterFile = project.getFile("sampleFilters.filter");
         
         String lineSep = "\n";
         StringBuffer sb = new StringBuffer();
         sb.append("#Sample EvveLix filter definition file for the sample trace file "+ SAMPLE_TRACE_FILE_NAME +". " + lineSep);
         sb.append("#This file uses the standard Java properties file syntax." + lineSep);
         sb.append("#You can define either 'delete' or 'exclude' filters on both classes and/or packages." + lineSep);
         sb.append("#'Delete' filter deletes all calls to and from a class." + lineSep);
         sb.append("#'Exclude' filter deletes all calls to that class, but retains all calls from that class." + lineSep);
         sb.append("#Patterns like * are not recognized. Use complete class and/or package names." + lineSep);
         sb.append("#When a package filter is defined, all classes in that package are filtered out." + lineSep);
         sb.append("#Use comma when defining multiple classes or packages as filters." + lineSep);
         sb.append("#Uncomment the properties below to define the filters applicable to your application." + lineSep + lineSep);
         // A trailing backslash continues the value on the next line, and the properties loader
         // skips the leading tabs of that continuation line.
         sb.append("#" + "DeleteClasses" + "=org.alfresco.repo.security.permissions.dynamic.LockOwnerDynamicAuthority,\\" + lineSep);
         sb.append("\t\t\torg.alfresco.repo.security.permissions.dynamic.OwnerDynamicAuthority" + lineSep + lineSep);
         sb.append("#" + "DeletePackages" + "=org.alfresco.repo.workflow,\\" + lineSep);
         sb.append("\t\t\torg.alfresco.repo.workflow.jbpm" + lineSep + lineSep);         
         sb.append("#" + "ExcludeClasses" + "=org.alfresco.repo.security.permissions.impl.ExceptionTranslatorMethodInterceptor" + lineSep + lineSep);
         sb.append("#" + "ExcludePackages" + "=");
         
         try {
             // FORCE lets creation go ahead when a file of this name already exists on disk but
             // not in the workspace, and overwrites it. getBytes uses the platform default
             // charset. Failure is only logged.
             sampleFilterFile.create(new ByteArrayInputStream(sb.toString().getBytes()) , IResource.FORCE, null);
         } catch (CoreException e) {
             IDEWorkbenchPlugin.getDefault().getLog().log(
                     new Status(IStatus.ERROR,
                             MJWizardPlugin.getDefault().getPluginName(),
                             IStatus.OK, 
                             "Failed to create sample filter file while creating the trace files project.",
                             e));
         }
         
     }

     private void copySampleTraceFile(IProject project) {
         // This is the root of the plugin bundle. toFileURL turns it into a file-system URL,
         // extracting the bundle contents first when the bundle is installed as a jar.
         URL url = MJWizardPlugin.getDefault().getBundle().getEntry("/");

         URL fileURL = null;
         try {
             fileURL = FileLocator.toFileURL(url);
         } catch (IOException e) {
             // ignored
         }

         String sampleFileInstallLoc = fileURL.getPath();
         
         try {
             // If canonicalization fails, the raw URL path is kept.
             sampleFileInstallLoc = new File(sampleFileInstallLoc).getCanonicalPath();
         } catch (IOException e) {
             e.printStackTrace();
         }
         
         // For example <bundle root>/samples/Alfresco_Login.ser, built with the platform
         // separator.
         String sampleFileSourcePath = sampleFileInstallLoc + SEP + "samples" + 
                 SEP + SAMPLE_TRACE_FILE_NAME;
         try {
             // The target is the project folder on disk, so an existing file of that name is
             // overwritten.
             copyFile(new File(sampleFileSourcePath),
                         new File(project.getLocation().toOSString() + SEP + SAMPLE_TRACE_FILE_NAME));
         } catch (IOException e) {
             IDEWorkbenchPlugin.getDefault().getLog().log(
                       new Status(IStatus.ERROR,
                                  MJWizardPlugin.getDefault().getPluginName(),
                                  IStatus.OK, 
                                  "Failed to copy the sample trace file into the trace files project.",
                                  e));
         }         
     }

     /**
      * Copies in 4096-byte chunks until read returns -1. The target is truncated first if it
      * already exists.
      */
     public static void copyFile(File in, File out) 
         throws IOException {
         InputStream fis = new FileInputStream(in);
         OutputStream fos = new FileOutputStream(out);
         byte[] buf = new byte[bufferSize ];
         int i = 0;
         while((i=fis.read(buf)) >= 0) {
             fos.write(buf, 0, i);
         }
         fos.close();
         fis.close();
     }

     private void  addTracesProjectNature(IProject project) {
         try {
             // Existing natures are kept and the traces nature is appended last, so [a] becomes
             // [a, traces nature]. The change takes effect only through setDescription.
             IProjectDescription description = project.getDescription();
             String[] prevNatures = description.getNatureIds();
             String[] newNatures = new String[prevNatures.length + 1];
             System.arraycopy(prevNatures, 0, newNatures, 0, prevNatures.length);
             newNatures[prevNatures.length] = "com.evvelix.inst.wizard.tracesProjectNature";
             description.setNatureIds(newNatures);
             project.setDescription(description, null);
         } catch (CoreException e) {
             // Failure is only printed, and finish carries on without the nature.
             e.printStackTrace();
         }
         
     }
        
     /**
      * Creates the new project resource.
      * <p>
      * The new project resource is created using entered project name. The 
      * location is set if not using default location.
      * </p>
      *
      * @return the created project resource, or <code>null</code> if the project 
      *  was not created
      */
     private IProject createNewProject() {
         // This is a handle only; the project does not exist until createProject runs.
         final IProject newProjectHandle = creationPage.getProjectHandle();

         // get a project descriptor
         IPath newPath = null;
         final IPath location = Platform.getLocation();
         final IPath locPath = creationPage.getLocationPath();
         
         // A null location in the description means the default location under the workspace root.
         // A location is set only when the chosen folder differs from that root.
         if (!location.equals(locPath)) {
             newPath = locPath;
         }

         final IProjectDescription description =
             ResourcesPlugin.getWorkspace().newProjectDescription(newProjectHandle.getName());
         description.setLocation(newPath);

         // create the new project operation
         WorkspaceModifyOperation op = new WorkspaceModifyOperation() {
             protected void execute(IProgressMonitor monitor) throws CoreException {
                 createProject(description, newProjectHandle, monitor);
             }
         };

         // run the new project creation operation
         try {
             // fork and cancelable are both true, so this runs off the UI thread with a Cancel
             // button. A cancel arrives here as InterruptedException.
             getContainer().run(true, true, op);
         } catch (InterruptedException e) {
             return null;
         } catch (InvocationTargetException e) {
             // one of the steps failed
             Throwable t = e.getTargetException();
             if (t instanceof CoreException) {
                 // A project whose name differs only in letter case already exists, so a specific
                 // message is shown instead of the raw status.
                 if (((CoreException) t).getStatus().getCode() == IResourceStatus.CASE_VARIANT_EXISTS) {
                     MessageDialog
                             .openError(getShell(), Messages.CreateProjectWizard_errorTitle,
                                     Messages.CreateProjectWizard_caseVariantExistsError);
                 } else {
                     ErrorDialog.openError(getShell(), Messages.CreateProjectWizard_errorTitle, null,
                             ((CoreException) t).getStatus());
                 }
             } else {
                 // CoreExceptions are collected above, but unexpected runtime
                 // exceptions and errors may still occur.
                 IDEWorkbenchPlugin.getDefault().getLog().log(
                         new Status(IStatus.ERROR, "org.eclipse.ui", 0, t.toString(), t));
                 MessageDialog.openError(getShell(), Messages.CreateProjectWizard_errorTitle,
                         NLS.bind(Messages.CreateProjectWizard_internalError, t
                                 .getMessage()));
             }
             // Every failure returns null, so performFinish returns false and no project is set.
             return null;
         }

         return newProjectHandle;
     }

     /**
      * Create the project described in the given project description, reporting
      * progress and problems to the given progress monitor.  
      *
      * @param description an existing description
      * @param projectHandle an handle for the project to be created in the workspace
      * @param monitor a progress monitor
      * @exception CoreException if creating the project fails
      * @exception OperationCanceledException if creating the project is canceled
      */
     private void createProject(IProjectDescription description, IProject projectHandle,
         IProgressMonitor monitor) throws CoreException, OperationCanceledException {
         try {
             // 2000 units split evenly: 1000 for create and 1000 for open.
             monitor.beginTask("", 2000); //$NON-NLS-1$
             projectHandle.create(description, new SubProgressMonitor(monitor, 1000));
             // A cancel between the two steps leaves the project created but not opened.
             // WorkspaceModifyOperation turns this exception into the InterruptedException caught
             // in createNewProject.
             if (monitor.isCanceled()) {
                 throw new OperationCanceledException();
             }
             // With BACKGROUND_REFRESH, open returns without waiting for a full refresh of the
             // project's disk contents.
             projectHandle.open(IResource.BACKGROUND_REFRESH, new SubProgressMonitor(
                     monitor, 1000));

         } finally {
             // Runs even when create or open throws, so the task begun above is always ended.
             monitor.done();
         }
     }
}
