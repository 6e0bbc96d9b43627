package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;
import org.eclipse.gef.editparts.AbstractTreeEditPart;

/**
 * Creates the tree parts of the outline: the diagram's calls, one
 * DiagramModel per class and call signature, each shown by a
 * ModelTreeEditPart.
 */
public class OutlineModelFactory implements EditPartFactory {

	public EditPart createEditPart(EditPart context, Object model) {
		EditPart part;
		if (model instanceof SequenceDiagram) {
			part = new AbstractTreeEditPart() {
				protected List getModelChildren() {
					return createModels((SequenceDiagram) getModel());
				}
			};
		} else
			part = new ModelTreeEditPart();
		part.setModel(model);
		return part;
	}

	/**
	 * Returns a DiagramModel for each visible call, repeated calls counted.
	 */
	List createModels(SequenceDiagram diagram) {
		List models = new ArrayList();
		Map byKey = new HashMap();
		List messages = diagram.getVisibleMessages();
		for (int i = 0; i < messages.size(); i++) {
			DiagramNode node = (DiagramNode) messages.get(i);
			if (node.isReturnCall())
				continue;
			String key = node.getClassName() + '.' + node.getCallSignature();
			DiagramModel model = (DiagramModel) byKey.get(key);
			if (model != null) {
				model.increment();
			} else {
				model = new DiagramModel(node);
				byKey.put(key, model);
				models.add(model);
			}
		}
		return models;
	}
}
