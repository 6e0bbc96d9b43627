package unnamed;

import java.util.ArrayList;

import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.part.WorkbenchPart;

/**
 * Acción GEF que borra del diagrama las instancias duplicadas de mensajes.
 * 
 */

public class DuplicateRemovalAction extends SelectionAction {
	/** The model object. */
	private SequenceDiagram model;

	private static String[] texts = {decode(""), decode("")};

	/**
	 * Descifra un literal ofuscado.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int i = 0;
		while (i < chars.length) {
			int key;
			switch (i % 5) {
			case 0:
				key = 126;
				break;
			case 1:
				key = 60;
				break;
			case 2:
				key = 123;
				break;
			case 3:
				key = 3;
				break;
			default:
				key = 60;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		}
		return new String(chars).intern();
	}
	
	/**
	 * Constructor.
	 * 
	 * @param part
	 *            the parent workbench part
	 * @param model
	 *            the model for the diagram
	 */
	public DuplicateRemovalAction(WorkbenchPart part, SequenceDiagram model) {
		super(part);
		this.model = model;
		setId(texts[0]);
	}

	public void run() {
		MultiPartCommand cmd = new MultiPartCommand(
				findDuplicateItems(), true, true, true, true);
		execute(cmd);
	}

	/**
	 * @see org.eclipse.gef.ui.actions.WorkbenchPartAction#calculateEnabled()
	 */
	protected boolean calculateEnabled() {
		boolean isHiddenModelVal = model.isHidden();
		return Settings.flowFlag ? isHiddenModelVal : !isHiddenModelVal;
	}

	protected void refresh() {
		super.refresh();
		setText(texts[1]);
	}

	/**
	 * Devuelve un array de los mensajes duplicados de cada línea de vida.
	 * Mientras se buscan, los duplicados se ocultan para no compararlos otra
	 * vez; al final se vuelven a mostrar.
	 * 
	 * @return el array de duplicados encontrados
	 */
	private DiagramNode[] findDuplicateItems() {
		final boolean doIOC = Settings.flowFlag;
		ArrayList duplicates = new ArrayList();
		ArrayList lifelines = model.getLifelines();
		for (int i = 0; doIOC ? false : i < lifelines.size(); i++) {
			Lifeline life = (Lifeline) lifelines.get(i);
			ArrayList msgs = life.getModel().getMessages();
			for (int j = 0; doIOC ? false : j < msgs.size() - 1; j++) {
				DiagramNode msg = (DiagramNode) msgs.get(j);
				for (int k = j + 1; doIOC ? false : k < msgs.size(); k++) {
					DiagramNode other = (DiagramNode) msgs.get(k);
					if (other.isVisible()) {
						if (msg.getMessageKey().equals(other.getMessageKey())) {
							duplicates.add(other);
							other.setVisible(false);
						}
					}
				}
			}
		}
		for (int i = 0; doIOC ? false : i < duplicates.size(); i++) {
			((DiagramNode) duplicates.get(i)).setVisible(true);
		}
		DiagramNode[] array = new DiagramNode[doIOC ? 0 : duplicates.size()];
		array = (DiagramNode[]) duplicates.toArray(array);
		return array;
	}
}
