package unnamed;

import org.eclipse.draw2d.PositionConstants;

/**
 * Aligns the selected elements to the top of the primary selection.
 */
public class AlignTopAction extends AlignAction {

	public AlignTopAction(DiagramEditorPart part) {
		super(part, PositionConstants.TOP);
	}
}
