package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the search result tree: a project, a trace file, an interaction
 * or a message.
 */
public abstract class ModelNode {
	private final ModelNode parent;

	private final String name;

	private final List<ModelNode> children = new ArrayList<ModelNode>();

	ModelNode(ModelNode parent, String name) {
		this.parent = parent;
		this.name = name;
		if (parent != null) {
			parent.children.add(this);
		}
	}

	public ModelNode getParent() {
		return parent;
	}

	public String getName() {
		return name;
	}

	public List<ModelNode> getChildren() {
		return children;
	}

	public String toString() {
		return name;
	}
}
