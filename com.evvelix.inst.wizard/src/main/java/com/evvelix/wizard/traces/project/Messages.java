/*
 * Holds the fixed English labels, prompts and error texts for the new-project name and location
 * page and related wizard dialogs, as package-private static fields read directly by classes in
 * this package.
 */
package com.evvelix.wizard.traces.project;

public class Messages {

    /**
     * Labels for the name and location controls and the directory browser's prompt.
     */
    static String WizardNewProjectCreationPage_locationLabel = "Directory:"; //$NON-NLS-1$
    static String WizardNewProjectCreationPage_browseLabel = "Browse..."; //$NON-NLS-1$
    static String WizardNewProjectCreationPage_directoryLabel = "Select the project contents directory."; //$NON-NLS-1$
    static String WizardNewProjectCreationPage_nameLabel = "Project name:"; //$NON-NLS-1$

    /**
     * Shown through setMessage, not setErrorMessage, while a required field is empty, so they read
     * as prompts.
     */
    static String WizardNewProjectCreationPage_projectNameEmpty = "Project name must be specified"; //$NON-NLS-1$
    static String WizardNewProjectCreationPage_projectLocationEmpty = "Project contents directory must be specified"; //$NON-NLS-1$
    
    /**
     * Errors set by validatePage when a location is malformed, lies inside the workspace with
     * defaults off, or the name or location already belongs to a project.
     */
    static String WizardNewProjectCreationPage_locationError = "Invalid project contents directory"; //$NON-NLS-1$
    static String WizardNewProjectCreationPage_defaultLocationError = "Project contents cannot be inside workspace directory"; //$NON-NLS-1$
    static String WizardNewProjectCreationPage_projectExistsMessage = "A project with that name already exists in the workspace."; //$NON-NLS-1$
    static String WizardNewProjectCreationPage_projectLocationExistsMessage = "Another project exists at the specified content directory."; //$NON-NLS-1$
    /**
     * Titles and descriptions for the wizard and its pages.
     */
    static String NewProjectWizard_title = "Project"; //$NON-NLS-1$
    static String WizardNewProjectCreationPage_description = "Create a new project"; //$NON-NLS-1$
    static String WizardProjectConfigurePage_description = "Configure project's capability"; //$NON-NLS-1$
    static String WizardProjectReviewPage_description = "Review project"; //$NON-NLS-1$
    static String NewProjectWizard_windowTitle = "New Configurable Project"; //$NON-NLS-1$
    static String CreateProjectWizard_errorTitle = "Creation Problems"; //$NON-NLS-1$
    static String CreateProjectWizard_caseVariantExistsError = "The project contents directory specified is being used by another project. Please enter a new project contents directory."; //$NON-NLS-1$
    static String CreateProjectWizard_internalError = "Internal error:"; //$NON-NLS-1$

}
