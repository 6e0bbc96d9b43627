/*
 * Shows a DiagramModel as a tree item labelled with its class name, an optional call count, its
 * method name and its signature. A request whose type matches labels[2] runs a Settings action on
 * the model's node. Settings.flowFlag changes the label by leaving out the count, and it makes
 * every label build flip EditorSettings.flowToggle.
 */
package unnamed;

import org.eclipse.gef.DragTracker;
import org.eclipse.gef.Request;
import org.eclipse.gef.editparts.AbstractTreeEditPart;
import org.eclipse.gef.tools.SelectEditPartTracker;

/**
 * Parte de edición del árbol que muestra un DiagramModel.
 * 
 */
public class ModelTreeEditPart extends AbstractTreeEditPart {

	/**
	 * Built once when the class loads: index 0 follows the count, index 1 separates class from
	 * method, and index 2 is the request type handled in performRequest.
	 */
	private static String[] labels = {decode(""), decode(""), decode("")};

	/**
	 * Descifra un literal ofuscado.
	 */
	private static String decode(String encoded) {
		// Each character is XORed with one of five keys, picked by its index modulo 5.
		char[] chars = encoded.toCharArray();
		int i = 0;
		while (i < chars.length) {
			int key;
			switch (i % 5) {
			case 0:
				key = 68;
				break;
			case 1:
				key = 45;
				break;
			case 2:
				key = 45;
				break;
			case 3:
				key = 9;
				break;
			default:
				key = 64;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		}
		return new String(chars).intern();
	}

	/**
	 * Retorna el modelo pero tipo Diagram
	 * @return DiagramModel
	 */
	public DiagramModel getDiagramModel() {
		return (DiagramModel) getModel();
	}

	
	protected String getText() {
		boolean isUniversity = Settings.flowFlag; 
		DiagramModel model = getDiagramModel();
		DiagramNode node = model.getNode();	
		StringBuffer fullName = new StringBuffer().append(model.getCount() > 1 ? "" : "").append(model.getClassName());

		String classToMethod = labels[1];

		// labels[1] follows the class name in both branches; the flag only decides whether a count
		// suffix such as "3" plus labels[0] is added when the count is above 1.
		if (!isUniversity) {
			fullName.append(classToMethod);
			classToMethod = model.getCount() > 1 ? new StringBuffer().append(model.getCount()).append(labels[0]).toString() : "";	
		}

		String value = fullName.append(classToMethod).append(node.getMethodName()).append("").append(node.getSignature()).toString();
		
		if (isUniversity) {
			// This static flag flips on every label computation, so its value depends on how many
			// times the tree has refreshed.
			EditorSettings.flowToggle = !EditorSettings.flowToggle;
		}
		
		return value;
	}

	@Override
	public void performRequest(Request req) {
		if (req.getType().equals(labels[2])) {
			DiagramEditorPart editor = (DiagramEditorPart) ((DiagramEditDomain)getViewer().getEditDomain()).getEditorPart();
			// The edit domain must be a DiagramEditDomain. The request still goes on to super
			// afterwards.
			new Settings(editor, this.getDiagramModel().getNode()).run();
		}
		super.performRequest(req);
	}
	
	/**
	 * Retorna DragTracker para seleccionar parts
	 * @param Request
	 * @return DragTracker
	 **/
	public DragTracker getDragTracker(Request request) {
    	return new SelectEditPartTracker(this);
    }
	
}
