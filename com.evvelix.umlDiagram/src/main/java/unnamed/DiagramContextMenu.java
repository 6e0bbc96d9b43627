/*
 * Fills the diagram's context menu from a fixed table. Each row names a standard GEF menu group
 * followed by the ids of the actions to put in it. Actions are looked up in the editor's registry
 * each time the menu is built, and ids that have no action there are skipped. The menu therefore
 * shows only what the editor registered, in table order within each group.
 */
package unnamed;

import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Context menu of the diagram: shows the actions of the editor's registry.
 */
public class DiagramContextMenu extends ContextMenuProvider {

	/** The groups of the menu and the ids of the actions each one shows. */
	private static final String[][] GROUPS = {
		{GEFActionConstants.GROUP_UNDO, ActionFactory.UNDO.getId(), ActionFactory.REDO.getId()},
		{GEFActionConstants.GROUP_COPY, ActionFactory.COPY.getId(), ActionFactory.PASTE.getId()},
		{GEFActionConstants.GROUP_EDIT, ActionFactory.RENAME.getId(), GEFActionConstants.DIRECT_EDIT,
			"com.evvelix.umlDiagram.lineColor", "com.evvelix.umlDiagram.font", ""},
		{GEFActionConstants.GROUP_VIEW, ActionFactory.SELECT_ALL.getId(), GEFActionConstants.ZOOM_OUT,
			GEFActionConstants.TOGGLE_SNAP_TO_GEOMETRY, GEFActionConstants.ALIGN_LEFT,
			GEFActionConstants.ALIGN_CENTER, GEFActionConstants.ALIGN_RIGHT,
			GEFActionConstants.ALIGN_TOP, GEFActionConstants.ALIGN_MIDDLE,
			GEFActionConstants.ALIGN_BOTTOM},
		{GEFActionConstants.GROUP_PRINT, ActionFactory.PRINT.getId(), ActionFactory.EXPORT.getId()},
		{GEFActionConstants.GROUP_REST, "com.evvelix.umlDiagram.openDiagram",
			ActionFactory.PROPERTIES.getId()}};

	/**
	 * The registry is supplied by the editor and only read here, at menu build time.
	 */
	private ActionRegistry registry;

	public DiagramContextMenu(GraphicalViewer viewer, ActionRegistry registry) {
		super(viewer);
		this.registry = registry;
	}

	public void buildContextMenu(IMenuManager menu) {
		// The standard groups must exist before appendToGroup is called, since each append targets
		// a group by its name.
		GEFActionConstants.addStandardActionGroups(menu);
		for (int i = 0; i < GROUPS.length; i++) {
			// Starts at 1 because element 0 of each row is the group id, not an action id.
			for (int j = 1; j < GROUPS[i].length; j++) {
				IAction action = registry.getAction(GROUPS[i][j]);
				// Ids with no registered action are left out, so the table may list actions that
				// an editor does not provide.
				if (action != null)
					menu.appendToGroup(GROUPS[i][0], action);
			}
		}
	}
}
