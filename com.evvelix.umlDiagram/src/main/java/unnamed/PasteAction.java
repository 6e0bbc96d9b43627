package unnamed;

import java.util.Iterator;

import org.eclipse.draw2d.Label;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.ui.actions.WorkbenchPartAction;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Pastes the clipboard's text onto the selected elements: each shows it in
 * place of its name.
 */
public class PasteAction extends WorkbenchPartAction {

	public PasteAction(DiagramEditorPart part) {
		super(part);
		setId(ActionFactory.PASTE.getId());
		setText("Paste");
	}

	protected boolean calculateEnabled() {
		return true;
	}

	public void run() {
		EditPartViewer viewer = (EditPartViewer) getWorkbenchPart().getSite().getSelectionProvider();
		Clipboard clipboard = new Clipboard(viewer.getControl().getDisplay());
		String text = (String) clipboard.getContents(TextTransfer.getInstance());
		clipboard.dispose();
		if (text == null)
			return;
		text = text.trim();
		for (Iterator it = viewer.getSelectedEditParts().iterator(); it.hasNext();) {
			Object part = it.next();
			Label label = part instanceof GraphicalEditPart
				? RenameAction.findLabel(((GraphicalEditPart) part).getFigure()) : null;
			if (label != null)
				label.setText(text);
		}
	}
}
