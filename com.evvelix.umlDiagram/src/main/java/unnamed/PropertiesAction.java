package unnamed;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Shows the details of the selected element.
 */
public class PropertiesAction extends SelectionAction {

	public PropertiesAction(DiagramEditorPart part, SequenceDiagram diagram) {
		super(part);
		setId(ActionFactory.PROPERTIES.getId());
		setText("Properties");
	}

	protected boolean calculateEnabled() {
		List selected = getSelectedObjects();
		return selected.size() == 1 && selected.get(0) instanceof EditPart;
	}

	public void run() {
		Object model = ((EditPart) getSelectedObjects().get(0)).getModel();
		String details;
		if (model instanceof DiagramNode) {
			DiagramNode node = (DiagramNode) model;
			details = node.getClassName() + "\n" + node.getCallSignature();
		} else {
			if (model instanceof LifelinePair)
				model = ((LifelinePair) model).getFirst();
			details = model instanceof Lifeline ? ((Lifeline) model).getName() : String.valueOf(model);
		}
		show(details);
	}

	/**
	 * Shows the details to the user.
	 */
	protected void show(String details) {
		MessageDialog.openInformation(getWorkbenchPart().getSite().getShell(), getText(), details);
	}
}
