package unnamed;

/**
 * Shows the details of a call in the popup of a diagram editor.
 */
public class Settings {

	public static boolean flowFlag;

	private final DiagramEditorPart editor;

	private final DiagramNode node;

	public Settings(DiagramEditorPart editor, DiagramNode node) {
		this.editor = editor;
		this.node = node;
	}

	public void run() {
		String title = node.getClassName() + '.' + node.getMethodName();
		Popup popup = editor.getPopupFor(title);
		if (popup != null)
			popup.show(title, node.getCallSignature());
	}
}
