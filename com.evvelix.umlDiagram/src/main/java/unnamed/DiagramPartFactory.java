package unnamed;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;

/**
 * Creates the parts of the graphical viewer: the diagram, its lifeline pairs
 * and its messages. The diagram part gets its owner from the viewer whose
 * contents it becomes (DiagramViewer.setContents).
 */
public class DiagramPartFactory implements EditPartFactory {

	public EditPart createEditPart(EditPart context, Object model) {
		EditPart part;
		if (model instanceof SequenceDiagram)
			part = new DiagramEditPart();
		else if (model instanceof LifelinePair)
			part = new LifelinePairEditPart(false);
		else
			part = new MessageEditPart();
		part.setModel(model);
		return part;
	}
}
