package unnamed;

/**
 * A row of the outline tree: a call of the diagram and how often a call of
 * the same class and signature occurs.
 */
public class DiagramModel {

	private final DiagramNode node;

	private int count = 1;

	DiagramModel(DiagramNode node) {
		this.node = node;
	}

	public DiagramNode getNode() {
		return node;
	}

	public int getCount() {
		return count;
	}

	void increment() {
		count++;
	}

	public String getClassName() {
		return node.getClassName();
	}
}
