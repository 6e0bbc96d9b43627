package unnamed;

import java.io.File;

import org.eclipse.gef.ui.actions.WorkbenchPartAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;

/**
 * Opens another trace file, picked by the user, in the diagram editor.
 */
public class OpenDiagramAction extends WorkbenchPartAction {

	public OpenDiagramAction(DiagramEditorPart part) {
		super(part);
		setId("com.evvelix.umlDiagram.openDiagram");
		setText("Open Diagram...");
	}

	protected boolean calculateEnabled() {
		return true;
	}

	public void run() {
		String path = askFile();
		if (path == null)
			return;
		try {
			IDE.openEditor(getWorkbenchPart().getSite().getPage(), new File(path).toURI(),
				"com.evvelix.umlDiagram.UMLDiagramEditor", true);
		} catch (PartInitException e) {
			MessageDialog.openError(getWorkbenchPart().getSite().getShell(), getText(), e.getMessage());
		}
	}

	/**
	 * Asks the user for the trace file.
	 * 
	 * @return the file's path, or <code>null</code> when the user cancels
	 */
	protected String askFile() {
		FileDialog dialog = new FileDialog(getWorkbenchPart().getSite().getShell(), SWT.OPEN);
		dialog.setFilterExtensions(new String[] {"*.ser"});
		return dialog.open();
	}
}
