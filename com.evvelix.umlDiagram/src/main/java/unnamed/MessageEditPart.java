package unnamed;

import org.eclipse.draw2d.AbstractConnectionAnchor;
import org.eclipse.draw2d.AbstractRouter;
import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.ConnectionLocator;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.PolygonDecoration;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.PolylineDecoration;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.editparts.AbstractConnectionEditPart;
import org.eclipse.gef.editpolicies.ConnectionEndpointEditPolicy;

/**
 * The part of a message (a DiagramNode): an arrow between two lifelines at
 * the height given by the message's index among the visible messages. Calls
 * are solid and named, returns dashed; a call to the same lifeline loops to
 * the right.
 */
public class MessageEditPart extends AbstractConnectionEditPart {

	private int index;

	protected IFigure createFigure() {
		DiagramNode node = (DiagramNode) getModel();
		index = ((SequenceDiagram) getViewer().getContents().getModel()).getVisibleMessages().indexOf(node);
		PolylineConnection connection = new PolylineConnection();
		if (node.isReturnCall()) {
			connection.setLineStyle(Graphics.LINE_DASH);
			connection.setTargetDecoration(new PolylineDecoration());
		} else {
			connection.setTargetDecoration(new PolygonDecoration());
			ConnectionLocator locator = new ConnectionLocator(connection, ConnectionLocator.MIDDLE);
			locator.setRelativePosition(PositionConstants.NORTH);
			connection.add(new Label(node.getMethodName()), locator);
		}
		connection.setConnectionRouter(new AbstractRouter() {
			public void route(Connection conn) {
				Point start = conn.getSourceAnchor().getLocation(null).getCopy();
				Point end = conn.getTargetAnchor().getLocation(null).getCopy();
				conn.translateToRelative(start);
				conn.translateToRelative(end);
				PointList points = new PointList();
				points.addPoint(start);
				if (start.x == end.x) {
					points.addPoint(start.x + 30, start.y);
					points.addPoint(start.x + 30, end.y);
				}
				points.addPoint(end);
				conn.setPoints(points);
			}
		});
		return connection;
	}

	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.CONNECTION_ENDPOINTS_ROLE, new ConnectionEndpointEditPolicy());
	}

	/**
	 * Returns the anchor of this message on the given lifeline figure; the
	 * end of a message to the same lifeline lies half a row lower.
	 */
	ConnectionAnchor createAnchor(IFigure lifeline, final boolean source) {
		return new AbstractConnectionAnchor(lifeline) {
			public Point getLocation(Point reference) {
				Rectangle bounds = getOwner().getBounds();
				int y = bounds.y + LifelinePairEditPart.HEAD + (index + 1) * LifelinePairEditPart.ROW;
				if (!source && getSource() == getTarget())
					y += LifelinePairEditPart.ROW / 2;
				Point location = new Point(bounds.x + bounds.width / 2, y);
				getOwner().translateToAbsolute(location);
				return location;
			}
		};
	}
}
