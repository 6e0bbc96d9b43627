package unnamed;

import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Renames the selected element: the name its figure shows is replaced by the
 * one the user types.
 */
public class RenameAction extends SelectionAction {

	public RenameAction(DiagramEditorPart part) {
		super(part);
		setId(ActionFactory.RENAME.getId());
		setText("Rename...");
	}

	protected boolean calculateEnabled() {
		return getLabel() != null;
	}

	public void run() {
		Label label = getLabel();
		String name = askName(label.getText());
		if (name != null)
			label.setText(name);
	}

	/**
	 * Asks the user for the new name.
	 * 
	 * @return the new name, or <code>null</code> when the user cancels
	 */
	protected String askName(String oldName) {
		InputDialog dialog = new InputDialog(getWorkbenchPart().getSite().getShell(),
			getText(), "New name:", oldName, null);
		return dialog.open() == Window.OK ? dialog.getValue() : null;
	}

	private Label getLabel() {
		List selected = getSelectedObjects();
		if (selected.size() != 1 || !(selected.get(0) instanceof GraphicalEditPart))
			return null;
		return findLabel(((GraphicalEditPart) selected.get(0)).getFigure());
	}

	/**
	 * Returns the first label in the figure or its children, or <code>null</code>.
	 */
	static Label findLabel(IFigure figure) {
		if (figure instanceof Label)
			return (Label) figure;
		for (Iterator it = figure.getChildren().iterator(); it.hasNext();) {
			Label label = findLabel((IFigure) it.next());
			if (label != null)
				return label;
		}
		return null;
	}
}
