package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;

/**
 * EditPart for the Diagram. It listens to the diagram model and resets the
 * contents of its viewer and of the owner's viewer when the diagram changes.
 */
public class DiagramEditPart extends AbstractGraphicalEditPart implements
		PropertyChangeListener {
	private EditPartOwner owner;

	protected IFigure createFigure() {
		return new DiagramFigure();
	}
	
	public SequenceDiagram getDiagramModel() {
		return (SequenceDiagram) getModel();
	}
	
	protected void createEditPolicies() {}
	
	/**
	 * Registers this EditPart as a listener on the Diagram Model.
	 */
	public void activate() {
		super.activate();
		getDiagramModel().addPropertyChangeListener(this);
	}

	/**
	 * Deregisters this EditPart as a listener on the Diagram Model.
	 */
	public void deactivate() {
		super.deactivate();
		getDiagramModel().removePropertyChangeListener(this);
	}

	/**
	 * Sets the updated Diagram Model again as the contents of this viewer
	 * and of the owner's viewer when one of the watched properties changes.
	 */
	public void propertyChange(PropertyChangeEvent event) {
		boolean enabled = EditorSettings.enabled;
		
		boolean matches = strings[2].equals(event.getPropertyName());
		if (!enabled) {
			if (matches) {
				SequenceDiagram diagram = getDiagramModel();
				getViewer().setContents(diagram);
				owner.getViewer().setContents(diagram);
				return;
			}
			matches = strings[1].equals(event.getPropertyName());
		}
		if (!enabled) {
			if (matches) {
				SequenceDiagram diagram = getDiagramModel();
				getViewer().setContents(diagram);
				owner.getViewer().setContents(diagram);
				return;
			}
			matches = strings[0].equals(event.getPropertyName());
		}
		if (!matches) return;
		SequenceDiagram diagram = getDiagramModel();
		getViewer().setContents(diagram);
		owner.getViewer().setContents(diagram);
	}
	
	/**
	 * Returns the child model elements of the diagram.
	 */
	public List getModelChildren() {
		return getDiagramModel().getPairs(true);
	}
	
	public void setOwner(EditPartOwner owner) {
		this.owner = owner;
	}
	
	public EditPartOwner getOwner() {
		return owner;
	}
	
	private static String[] strings = new String[] {
		decode(""),
		decode(""),
		decode("")
	};

	/**
	 * Reverses the XOR masking applied to the entries of the string table.
	 */
	private static String decode(String masked) {
		char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0 :
					key = 81;
					break;
				case 1 :
					key = 38;
					break;
				case 2 :
					key = 35;
					break;
				case 3 :
					key = 121;
					break;
				default :
					key = 109;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
