package unnamed;

import java.util.Iterator;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.FontDialog;

/**
 * Shows the text of the selected elements in the font the user picks.
 */
public class FontAction extends SelectionAction {

	public FontAction(DiagramEditorPart part, SequenceDiagram diagram) {
		super(part);
		setId("com.evvelix.umlDiagram.font");
		setText("Font...");
	}

	protected boolean calculateEnabled() {
		return !LineColorAction.getFigures(getSelectedObjects()).isEmpty();
	}

	public void run() {
		FontData data = askFont();
		if (data == null)
			return;
		Font font = new Font(getWorkbenchPart().getSite().getShell().getDisplay(), data);
		for (Iterator it = LineColorAction.getFigures(getSelectedObjects()).iterator(); it.hasNext();) {
			IFigure figure = (IFigure) it.next();
			figure.setFont(font);
			figure.invalidateTree();
			figure.revalidate();
		}
	}

	/**
	 * Asks the user for the font.
	 * 
	 * @return the font, or <code>null</code> when the user cancels
	 */
	protected FontData askFont() {
		return new FontDialog(getWorkbenchPart().getSite().getShell()).open();
	}
}
