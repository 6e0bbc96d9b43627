/*
 * Draws one LifelinePair either as a head box with the short class name or as a dashed vertical
 * line, depending on the headOnly flag. Each part places itself in a column chosen by its index
 * among the parent's children, and a line part's height grows with the diagram's visible messages.
 * Line parts report the visible messages that start or end at their lifeline, matched by name, as
 * their source and target connections, and let each MessageEditPart build the anchors.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.draw2d.ChopboxAnchor;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.editpolicies.NonResizableEditPolicy;

/**
 * The part of a LifelinePair: in the viewer above the diagram a box with the
 * class name (the head), in the diagram a dashed line down past the last
 * message, which messages leave and reach as connections.
 */
public class LifelinePairEditPart extends AbstractGraphicalEditPart implements NodeEditPart {

	/**
	 * Width of a column; the figure uses COLUMN - 20 of it, leaving a 10-pixel gap on each side.
	 */
	static final int COLUMN = 160;

	static final int HEAD = 18;

	static final int ROW = 24;

	private final boolean headOnly;

	LifelinePairEditPart(boolean headOnly) {
		this.headOnly = headOnly;
	}

	private String getName() {
		return ((LifelinePair) getModel()).getFirst().getName();
	}

	private SequenceDiagram getDiagram() {
		return (SequenceDiagram) getParent().getModel();
	}

	protected IFigure createFigure() {
		final String label = ((LifelinePair) getModel()).getFirst().getShortName();
		return new Figure() {
			protected void paintFigure(Graphics graphics) {
				Rectangle r = getBounds();
				if (!headOnly) {
					graphics.setLineStyle(Graphics.LINE_DASH);
					// The line runs down the horizontal centre of the bounds, for example at x =
					// 10 + 140 / 2 = 80 in the first column.
					graphics.drawLine(r.x + r.width / 2, r.y, r.x + r.width / 2, r.bottom());
					return;
				}
				Rectangle box = new Rectangle(r.x, r.y, r.width - 1, HEAD - 1);
				graphics.setBackgroundColor(ColorConstants.white);
				graphics.fillRectangle(box);
				graphics.drawRectangle(box);
				// Clipping to the box keeps a long name from spilling past its edge.
				graphics.clipRect(box);
				graphics.drawText(label, r.x + 4, r.y + 1);
			}
		};
	}

	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.PRIMARY_DRAG_ROLE, new NonResizableEditPolicy());
	}

	protected void refreshVisuals() {
		int index = getParent().getChildren().indexOf(this);
		// With 3 visible messages a line part is 18 + 4 * 24 = 114 pixels tall, one spare row past
		// the last message; a head part is always 18.
		int height = headOnly ? HEAD : HEAD + (getDiagram().getVisibleMessages().size() + 1) * ROW;
		Rectangle bounds = new Rectangle(10 + index * COLUMN, 0, COLUMN - 20, height);
		((GraphicalEditPart) getParent()).setLayoutConstraint(this, getFigure(), bounds);
	}

	protected List getModelSourceConnections() {
		return getMessages(true);
	}

	protected List getModelTargetConnections() {
		return getMessages(false);
	}

	private List getMessages(boolean outgoing) {
		// Head parts report no connections, so messages attach only to the line parts.
		if (headOnly)
			return Collections.EMPTY_LIST;
		List found = new ArrayList();
		List messages = getDiagram().getVisibleMessages();
		for (int i = 0; i < messages.size(); i++) {
			DiagramNode node = (DiagramNode) messages.get(i);
			Lifeline end = outgoing ? node.getStartLifeline() : node.getEndLifeline();
			if (getName().equals(end.getName()))
				found.add(node);
		}
		return found;
	}

	public ConnectionAnchor getSourceConnectionAnchor(ConnectionEditPart connection) {
		return ((MessageEditPart) connection).createAnchor(getFigure(), true);
	}

	public ConnectionAnchor getTargetConnectionAnchor(ConnectionEditPart connection) {
		return ((MessageEditPart) connection).createAnchor(getFigure(), false);
	}

	public ConnectionAnchor getSourceConnectionAnchor(Request request) {
		return new ChopboxAnchor(getFigure());
	}

	public ConnectionAnchor getTargetConnectionAnchor(Request request) {
		return new ChopboxAnchor(getFigure());
	}
}
