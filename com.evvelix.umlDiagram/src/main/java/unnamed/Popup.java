package unnamed;

import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * A popup of the diagram editor showing a title and some lines of text.
 */
public class Popup extends PopupDialog {

	private String title;

	private Label label;

	public Popup(Shell parent) {
		super(parent, PopupDialog.HOVER_SHELLSTYLE, true, false, false, false, false, "", null); //$NON-NLS-1$
	}

	public boolean isDisposed() {
		return getShell() == null || getShell().isDisposed();
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Shows the given text under the given title, opening the popup if needed.
	 */
	void show(String title, String text) {
		this.title = title;
		if (isDisposed())
			open();
		setTitleText(title);
		label.setText(text);
		getShell().pack();
	}

	protected Control createDialogArea(Composite parent) {
		label = new Label(parent, SWT.WRAP);
		return label;
	}
}
