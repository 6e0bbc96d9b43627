/*
 * A workbench action that gathers the label text of each selected diagram element and puts it on
 * the clipboard as plain text. It takes its selection from the part's selection provider.
 */
package unnamed;

import java.util.Iterator;

import org.eclipse.draw2d.Label;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.ui.actions.WorkbenchPartAction;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Copies the text the selected elements show to the clipboard, one line each.
 */
public class CopyAction extends WorkbenchPartAction {

	public CopyAction(DiagramEditorPart part) {
		super(part);
		setId(ActionFactory.COPY.getId());
		setText("Copy");
	}

	protected boolean calculateEnabled() {
		// Always enabled. The case where nothing is selected is handled in run instead.
		return true;
	}

	public void run() {
		// The cast requires the site's selection provider to be an EditPartViewer.
		EditPartViewer viewer = (EditPartViewer) getWorkbenchPart().getSite().getSelectionProvider();
		StringBuffer text = new StringBuffer();
		for (Iterator it = viewer.getSelectedEditParts().iterator(); it.hasNext();) {
			Object part = it.next();
			// Parts that are not graphical, or whose figure has no label, add nothing.
			Label label = part instanceof GraphicalEditPart
				? RenameAction.findLabel(((GraphicalEditPart) part).getFigure()) : null;
			if (label != null)
				text.append(label.getText()).append('\n');
		}
		// When no selected part has a label, nothing is copied and the clipboard keeps its old
		// contents.
		if (text.length() == 0)
			return;
		Clipboard clipboard = new Clipboard(viewer.getControl().getDisplay());
		clipboard.setContents(new Object[] {text.toString()},
			new Transfer[] {TextTransfer.getInstance()});
		clipboard.dispose();
	}
}
