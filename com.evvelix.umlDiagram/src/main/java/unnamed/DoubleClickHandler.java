/*
 * Opens the diagram editor for an operation, interaction or message that the user double-clicks in
 * the search result tree, and for the latter two selects the matching element inside it.
 * doubleClick climbs the node's parent chain up to its OperationNode and PackageNode and passes
 * their names to openDiagramEditor. That method treats the package name as a workspace project,
 * resolves the operation name as a file path inside it, and opens the file with its default
 * editor. The static EvveLixSearchResultPage.flowMode decides how the clicked node is taken from
 * the selection.
 */
package unnamed;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

/**
 * A JFace DoubleClickListener that responds to the user double-clicking on a
 * particular tree item relating to the model (opens the actual diagram for that
 * operation/interaction/message).
 * 
 */
class DoubleClickHandler implements IDoubleClickListener {
	private final EvveLixSearchResultPage page;

	DoubleClickHandler(EvveLixSearchResultPage page) {
		this.page = page;
	}

	/*
	 * @see org.eclipse.jface.viewers.IDoubleClickListener#doubleClick(org.eclipse.jface.viewers.DoubleClickEvent)
	 */
	public void doubleClick(DoubleClickEvent event) {
		// The cast assumes the viewer always reports a StructuredSelection.
		StructuredSelection selection = (StructuredSelection) event
				.getSelection();
		Object selected = selection;
		// Only when flowMode is 0 is the selection unwrapped to its first element, and an empty
		// selection then ends the call.
		if (EvveLixSearchResultPage.flowMode == 0) {
			if (selection.isEmpty()) {
				return;
			}
			selected = selection.iterator().next();
		}
		// A node that is none of the three handled types leaves the method without doing anything.
		ModelNode node = (ModelNode) selected;
		if (node instanceof OperationNode) {
			OperationNode operationNode = (OperationNode) node;
			// The parent is expected to be a PackageNode, and its name is used as the project
			// name.
			PackageNode packageNode = (PackageNode) operationNode.getParent();
			openDiagramEditor(operationNode.getName(), packageNode.getName());
			return;
		}
		if (node instanceof InteractionNode) {
			InteractionNode interactionNode = (InteractionNode) node;
			OperationNode operationNode = (OperationNode) interactionNode
					.getParent();
			PackageNode packageNode = (PackageNode) operationNode.getParent();
			// The editor is null when opening failed, so the interaction is selected only in an
			// editor that really opened.
			UMLDiagramEditor editor = openDiagramEditor(operationNode.getName(),
					packageNode.getName());
			if (editor != null) {
				editor.selectInteraction(interactionNode.getName());
			}
			return;
		}
		if (node instanceof MessageNode) {
			MessageNode messageNode = (MessageNode) node;
			// A message climbs two levels, message to interaction to operation, before reaching
			// the package.
			InteractionNode interactionNode = (InteractionNode) messageNode
					.getParent();
			OperationNode operationNode = (OperationNode) interactionNode
					.getParent();
			PackageNode packageNode = (PackageNode) operationNode.getParent();
			UMLDiagramEditor editor = openDiagramEditor(operationNode.getName(), packageNode.getName());
			if (editor != null) {
				editor.selectMessage(
						interactionNode.getName(), messageNode.getSource(),
						messageNode.getTarget());
			}
		}
	}

	/**
	 * Opens the diagram file of an operation in the given project.
	 * 
	 * @param operationFileName
	 *            Path of the diagram file, starting with '/'.
	 * @param clickedProjectName
	 *            Name of the project holding the file.
	 * @return The opened editor, or null if it could not be opened.
	 */
	private UMLDiagramEditor openDiagramEditor(String operationFileName,
			String clickedProjectName) {
		UMLDiagramEditor editor = null;
		// getProject returns a handle even for a project that does not exist, so existence and
		// openness are checked next.
		IProject proj = ResourcesPlugin.getWorkspace().getRoot().getProject(
				clickedProjectName);
		if (proj.exists()) {
			if (proj.isOpen()) {
				// The path must start with '/' and have at least one more character, otherwise
				// nothing is opened.
				if (operationFileName != null
						&& operationFileName.length() > 1
						&& operationFileName.charAt(0) == '/') {
					operationFileName = operationFileName.substring(1);
					if (operationFileName.indexOf('/') > -1) {
						// Everything up to the second '/' is dropped, so "/proj/diagrams/op.x"
						// becomes "diagrams/op.x" relative to the project, while "/op.x" stays
						// "op.x".
						operationFileName = operationFileName
								.substring(operationFileName.indexOf('/')
										+ 1);
					}
					IFile file = proj.getFile(operationFileName);
					if (file.exists()) {
						IEditorDescriptor desc = PlatformUI.getWorkbench()
								.getEditorRegistry().getDefaultEditor(
										file.getName());
						// Any failure while opening, including a result that is not a
						// UMLDiagramEditor, is printed and leaves editor null.
						try {
							editor = (UMLDiagramEditor) getActivePage()
									.openEditor(new FileEditorInput(file),
											desc.getId());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return editor;
	}

	private IWorkbenchPage getActivePage() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getActivePage();
	}
}
