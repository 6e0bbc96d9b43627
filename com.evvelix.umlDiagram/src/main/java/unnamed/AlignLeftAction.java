package unnamed;

import org.eclipse.draw2d.PositionConstants;

/**
 * Aligns the selected elements to the left of the primary selection.
 */
public class AlignLeftAction extends AlignAction {

	public AlignLeftAction(DiagramEditorPart part) {
		super(part, PositionConstants.LEFT);
	}
}
