package unnamed;

import java.io.Serializable;
import java.util.HashMap;

import org.eclipse.draw2d.geometry.Point;

/**
 * The positions of the lifelines of a diagram, by lifeline name.
 */
public class LayoutStore implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final int SPACING = 150;

    private HashMap positions = new HashMap();

    public Point getPosition(String name) {
        return (Point) positions.get(name);
    }

    public void setPosition(String name, Point position) {
        positions.put(name, position);
    }

    /**
     * The position of a lifeline not placed yet: the next free column.
     */
    public Point computePosition(Lifeline lifeline) {
        return new Point(positions.size() * SPACING, 0);
    }
}
