package unnamed;

import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;

/**
 * Creates the parts of the viewer above the diagram: the heads of the
 * lifelines, which stay in sight while the diagram scrolls down.
 */
public class OutlinePartFactory implements EditPartFactory {

	public EditPart createEditPart(EditPart context, Object model) {
		EditPart part;
		if (model instanceof SequenceDiagram) {
			part = new AbstractGraphicalEditPart() {
				protected IFigure createFigure() {
					return new DiagramFigure();
				}

				protected void createEditPolicies() {
				}

				protected List getModelChildren() {
					return ((SequenceDiagram) getModel()).getPairs(true);
				}
			};
		} else
			part = new LifelinePairEditPart(true);
		part.setModel(model);
		return part;
	}
}
