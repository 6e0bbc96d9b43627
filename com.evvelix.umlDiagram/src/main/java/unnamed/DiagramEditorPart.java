package unnamed;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.KeyHandler;
import org.eclipse.gef.KeyStroke;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.WorkbenchPartAction;
import org.eclipse.gef.ui.parts.GraphicalEditor;
import org.eclipse.gef.ui.parts.SelectionSynchronizer;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.views.contentoutline.ContentOutline;

/**
 * Editor Part
 */
public class DiagramEditorPart extends GraphicalEditor {

	private DiagramViewer outlineViewer;
	private SequenceDiagram model; 
	private EditorSelectionSynchronizer selectionSynchronizer;
	private OutlineAdapter outlineAdapter;
	private Popup popup;
	private KeyHandler keyHandler;
	static Class adapterClass;

	public static int mode = 0;
    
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
					key = 24;
					break;
				case 1 :
					key = 13;
					break;
				case 2 :
					key = 84;
					break;
				case 3 :
					key = 110;
					break;
				default :
					key = 72;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Editor Part Constructor - Creates an Edit Domain on which tools will
	 * operate, creates a default 'Select Tool' to be the initial selected
	 * tool. Assigns a reference to the Diagram model to be viewed
	 *
	 * @param diagram
	 *            the Diagram to be opened
	 * @param selectionSynchronizer
	 *            synchronizes the selection between the two viewers
	 */
	public DiagramEditorPart(SequenceDiagram diagram, EditorSelectionSynchronizer selectionSynchronizer) {
		DiagramEditDomain editDomain = new DiagramEditDomain(this);
		editDomain.setActiveTool(new DiagramSelectionTool(this));
		setEditDomain(editDomain);
		model = diagram;
		this.selectionSynchronizer = selectionSynchronizer;
	}
    
	protected DefaultEditDomain getEditDomain() {
		return super.getEditDomain();
	}
    
	/**
	 * Creates the outline viewer shown beside the graphical viewer.
	 * 
	 * @param parent
	 *            the parent
	 */
	protected void createOutlineViewer(Composite parent) {
		outlineViewer = new DiagramViewer(strings[0]);
		outlineViewer.createControl(parent);
		// set background color of Outline tree's Control to match rest of the
		// Outline view
		outlineViewer.getControl().setBackground(ColorConstants.listBackground);
		// configure the viewer with an EditDomain
		outlineViewer.setEditDomain(getEditDomain());
	}

	/**
	 * Method declared on GraphicalEditor.
	 * 
	 * @param parent
	 *            the parent
	 */
	protected void createGraphicalViewer(Composite parent) {
		GraphicalViewer viewer = new DiagramViewer(strings[1]);
		viewer.createControl(parent);
		setGraphicalViewer(viewer);
		configureGraphicalViewer();
		hookGraphicalViewer();
		initializeGraphicalViewer();
	}

	/**
	 * Creates the outline and graphical viewers in a shared composite and
	 * links their canvases to each other.
	 */
	public void createPartControl(Composite parent) {
		StackComposite splitter = new StackComposite(parent, SWT.VERTICAL);
		createOutlineViewer(splitter);
		createGraphicalViewer(splitter);
		splitter.markExpanded(outlineViewer.getControl());
		splitter.setFixedSize(LifelinePairEditPart.HEAD);
		ScrollableCanvas outlineControl = (ScrollableCanvas) outlineViewer.getControl();
		outlineControl.setHorizontalScrollBarVisibility(FigureCanvas.NEVER);
		outlineControl.setVerticalScrollBarVisibility(FigureCanvas.NEVER);
		ScrollableCanvas editorControl = (ScrollableCanvas) this.getGraphicalViewer().getControl();
		outlineControl.linkTo(editorControl);
		editorControl.linkTo(outlineControl);
	}

	/**
	 * Sets up the graphical viewer before it is initialized: EditPartFactories
	 * create EditParts from model elements for both viewers, a shared
	 * context menu is attached to both, and the KeyHandler is initialized and
	 * attached to both viewers.
	 */
	public void configureGraphicalViewer() {
		super.configureGraphicalViewer();
        
		DiagramViewer viewer = (DiagramViewer) getGraphicalViewer();
		viewer.setEditPartFactory(new DiagramPartFactory());
		outlineViewer.setEditPartFactory(new OutlinePartFactory());

		DiagramContextMenu diagramContextMenu = new DiagramContextMenu(
			getGraphicalViewer(), getActionRegistry());
		viewer.setContextMenu(diagramContextMenu);
		outlineViewer.setContextMenu(diagramContextMenu);

		KeyHandler keyHandler = new DiagramKeyHandler(viewer).setParent(getKeyHandler());
		viewer.setKeyHandler(keyHandler);
		outlineViewer.setKeyHandler(keyHandler);
	}

	/**
	 * Returns the shared parent KeyHandler, creating it with the delete
	 * accelerator on first use.
	 * 
	 * @return the KeyHandler
	 */
	protected KeyHandler getKeyHandler() {
		KeyHandler k = keyHandler;
		if (mode == 0) {
			if (k == null) {
				keyHandler = new KeyHandler();
				keyHandler.put(KeyStroke.getPressed(SWT.DEL, SWT.DEL, 0),
					getActionRegistry().getAction(ActionFactory.DELETE.getId()));
			}
			k = keyHandler;
		}
		return k;
	}

	/**
	 * Sets the contents of both viewers and registers the graphical viewer
	 * as the site's selection provider.
	 */
	protected void initializeGraphicalViewer() {
		GraphicalViewer viewer = getGraphicalViewer();
        
		viewer.setContents(model);
		if (mode == 0) {
			outlineViewer.setContents(model);
			if (!(viewer instanceof ISelectionProvider))
				return;
		}
    
		getSite().setSelectionProvider(viewer);
	}

	/**
	 * No need to save
	 */
	public void doSave(IProgressMonitor monitor) {}

	/**
	 * No need to save
	 */
	public void doSaveAs() {}

	/**
	 * No need to save
	 */
	public boolean isSaveAsAllowed() {
		return false;
	}

	/**
	 * Dirty state of editor changed
	 */
	public void firePropertyDirty() {
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}

	/**
	 * Flushing command stack means not being able to undo commands anymore
	 */
	public void flushCommands() {
		getEditDomain().getCommandStack().flush();
	}

	/**
	 * Selection changed in Workbench. Update Actions.
	 */
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		boolean matches = part instanceof UMLDiagramEditor;
		if (mode == 0) {
			if (matches) {
				UMLDiagramEditor editor = (UMLDiagramEditor) part;
				if (equals(editor.getActiveEditor()))
					updateActions(getSelectionActions());
				return;
			}
			matches = part instanceof ContentOutline;
		}
		if (matches)
			updateActions(getSelectionActions());
	}
      
	/**
	 * Returns the lazily created OutlineAdapter when asked for the adapter
	 * type loaded by name; other types are handled by the superclass.
	 */
	public Object getAdapter(Class adapter) {
		Class ad = adapterClass;
        switch (mode) {
      		case 0 :
      			if (ad == null) {
          			ad = loadClass(strings[2]);
          			adapterClass = ad;
      			} else
          			ad = adapterClass;	
		}    
    
		if (adapter == ad) {
            OutlineAdapter o = outlineAdapter;
        	switch(mode) {
        	    case 0 : 
       			    if (o == null)
       			        outlineAdapter = new OutlineAdapter(new OutlineModelFactory(), this, model);
       			    o = outlineAdapter;
        	}
			return o;
		} 
		return super.getAdapter(adapter);
	}

	/**
	 * Returns the EditorSelectionSynchronizer being used to synch the two
	 * viewer's selection.
	 */
	protected SelectionSynchronizer getSelectionSynchronizer() {
		return selectionSynchronizer;
	}

	/**
	 * Returns the WorkbenchPartAction for a given ID.
	 * 
	 * @param id
	 *            the action ID
	 * @return WorkbenchPartAction or <code>null</code>
	 */
	public WorkbenchPartAction getWorkbenchPartAction(String id) {
		return (WorkbenchPartAction) getActionRegistry().getAction(id);
	}

	/**
	 * Creates the actions managed by this Editor.
	 */
	protected void createActions() {
        super.createActions();
        
        ActionRegistry registry = getActionRegistry();
        
        getSelectionActions().remove(ActionFactory.DELETE.getId());        
        IAction action = new RenameAction(this);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());
        
        action = new OpenDiagramAction(this);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());
        
        action = new AlignLeftAction(this);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());
        
        action = new AlignRightAction(this);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());
        
        action = new AlignTopAction(this);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());
        
        action = new AlignBottomAction(this, model);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());
        
        action = new AlignCenterAction(this, model);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());
        
        action = new AlignMiddleAction(this, model);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());
        
        action = new DiagramDirectEditAction(this);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());

        action = new DuplicateRemovalAction(this, model);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());

        action = new LineColorAction(this, model);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());
        
        action = new DiagramUndoAction(this);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());
        
        action = new DiagramRedoAction(this, model);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());
        
        action = new FontAction(this, model);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());
        
        action = new ExportAction(this, model);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());
        
        action = new DiagramPrintAction(this, model);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());
        
        action = new DiagramZoomOutAction(this, model);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());
        
        action = new DiagramAction(this, model);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());
        
        action = new SnapAction(this, model);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());
        
        action = new CopyAction(this);
        registry.registerAction(action);
        
        action = new PasteAction(this);
        registry.registerAction(action);
    
        action = new DiagramSelectAllAction(this, model);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());

        action = new PropertiesAction(this, model);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());
        
        if (mode != 0) 
            EditorSettings.enabled = !EditorSettings.enabled;
	}
  
	public ActionRegistry getActionRegistry() {
		return super.getActionRegistry();
	}

	/**
	 * Returns the open popup, or creates a new one. With existingOnly set,
	 * returns <code>null</code> when no popup is open.
	 */
	public Popup getPopup(boolean existingOnly) {
		if (mode != 0) {
			if (existingOnly && popup != null)
				return popup;
		} else {
			if (existingOnly && (popup == null || popup.isDisposed()))
				return null;
			if (popup != null && !popup.isDisposed())
				return popup;
		}
		popup = new Popup(getGraphicalViewer().getControl().getShell());
		return popup;
	}

	/**
	 * Returns the open popup, or creates a new one. Returns <code>null</code>
	 * when an open popup already carries the given title.
	 */
	public Popup getPopupFor(String title) {
		if (mode != 0) {
			if (popup != null)
				return popup;
		} else if (popup != null && !popup.isDisposed()) {
			if (title != null && title.equals(popup.getTitle()))
				return null;
			return popup;
		}
		popup = new Popup(getGraphicalViewer().getControl().getShell());
		return popup;
	}

	/**
	 * Refresh viewers.
	 */
	public void refreshViewers() {
		outlineViewer.refresh();
		((DiagramViewer) getGraphicalViewer()).refresh();
	}

	static Class loadClass(String s) {
	    try {
		    return Class.forName(s);
		} catch (ClassNotFoundException exc) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(exc);
		}
	}
}
