/*
 * Supplies the Search dialog page that takes a class or method name and, when the user performs
 * the search, runs an EvveLixSearchQuery for the trimmed name in the background. The container's
 * Search button stays enabled only while the field holds non-blank text.
 */
package unnamed;

import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.search.ui.ISearchPage;
import org.eclipse.search.ui.ISearchPageContainer;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The EvveLix page of the Search dialog: a class or method name to find in
 * the workspace's trace files.
 */
public class EvveLixSearchPage extends DialogPage implements ISearchPage {
	private ISearchPageContainer container;

	private Text nameText;

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		new Label(composite, SWT.NONE).setText("Class or method name:");
		nameText = new Text(composite, SWT.BORDER);
		nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Runs on every edit, so whitespace-only input such as "  " keeps the Search button
		// disabled.
		nameText.addModifyListener(e -> container
				.setPerformActionEnabled(nameText.getText().trim().length() > 0));
		setControl(composite);
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Checks again on each showing so the button matches text left from an earlier visit, then
		// focuses the field.
		if (visible) {
			container.setPerformActionEnabled(nameText.getText().trim()
					.length() > 0);
			nameText.setFocus();
		}
	}

	public boolean performAction() {
		NewSearchUI.runQueryInBackground(new EvveLixSearchQuery(nameText
				.getText().trim()));
		return true;
	}

	public void setContainer(ISearchPageContainer container) {
		this.container = container;
	}
}
