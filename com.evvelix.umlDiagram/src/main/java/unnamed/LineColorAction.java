package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.ColorDialog;

/**
 * Draws the lines of the selected elements in the colour the user picks.
 */
public class LineColorAction extends SelectionAction {

	public LineColorAction(DiagramEditorPart part, SequenceDiagram diagram) {
		super(part);
		setId("com.evvelix.umlDiagram.lineColor");
		setText("Line Color...");
	}

	protected boolean calculateEnabled() {
		return !getFigures(getSelectedObjects()).isEmpty();
	}

	public void run() {
		RGB rgb = askColor();
		if (rgb == null)
			return;
		Color color = new Color(rgb);
		for (Iterator it = getFigures(getSelectedObjects()).iterator(); it.hasNext();)
			((IFigure) it.next()).setForegroundColor(color);
	}

	/**
	 * Asks the user for the colour.
	 * 
	 * @return the colour, or <code>null</code> when the user cancels
	 */
	protected RGB askColor() {
		return new ColorDialog(getWorkbenchPart().getSite().getShell()).open();
	}

	/**
	 * Returns the figures of the selected graphical edit parts.
	 */
	static List getFigures(List selected) {
		List figures = new ArrayList();
		for (Iterator it = selected.iterator(); it.hasNext();) {
			Object part = it.next();
			if (part instanceof GraphicalEditPart)
				figures.add(((GraphicalEditPart) part).getFigure());
		}
		return figures;
	}
}
