package com.evvelix.launching.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import com.evvelix.core.EvveLixCorePlugin;

public abstract class AspectTab extends AbstractLaunchConfigurationTab implements
		SelectionListener {
	private CheckboxTreeViewer packagesTreeViewer;

	private PackagesContentProvider packsContentProvider;

	private MethodAccessField methodAccessField;

	private Button dontGenerateAspect;

	private Button printDebugMessages;

	private Button logCallData;

	private Button captureDbSql;

	private JDBCDriverField jdbcDriverField;

	private MultiNodesField multiNodesField;

	protected static Image createImage(String name) {
		ImageDescriptor descriptor = EvveLixCorePlugin
				.getImageDescriptor(name);
		return descriptor.createImage();
	}

	private final Image mjIcon = createImage("mnj.gif");

	public Image getImage() {
		return mjIcon;
	}

	public void dispose() {
		mjIcon.dispose();
		super.dispose();
	}

	public void createControl(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setFont(parent.getFont());

		comp.setLayout(new GridLayout(1, false));
		comp.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));

		Label label = new Label(comp, SWT.HORIZONTAL);
		label
				.setText("Select packages to capture. All classes under selected packages will be captured.");

		packagesTreeViewer = new CheckboxTreeViewer(comp);
		packagesTreeViewer.getTree().setLayoutData(
				new GridData(GridData.FILL_BOTH));
		packsContentProvider = new PackagesContentProvider(new IJavaProject[] {});
		packagesTreeViewer.setContentProvider(packsContentProvider);
		packagesTreeViewer.setLabelProvider(new PackageLabelProvider());
		packagesTreeViewer.addCheckStateListener(new CheckStateListener());

		Composite optionsComp = new Composite(comp, SWT.NONE);
		optionsComp.setFont(parent.getFont());
		GridLayout optionsLayout = new GridLayout(1, false);
		optionsLayout.verticalSpacing = 2;
		optionsComp.setLayout(optionsLayout);
		optionsComp.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));

		methodAccessField = new MethodAccessField(optionsComp);

		logCallData = new Button(optionsComp, SWT.CHECK);
		logCallData.setText("Capture method call context data");
		logCallData.setSelection(false);
		logCallData.addSelectionListener(this);

		Composite sqlCapturePanel = new Composite(optionsComp, SWT.NONE);
		sqlCapturePanel.setFont(parent.getFont());
		RowLayout rowLayout = new RowLayout();
		rowLayout.marginBottom = 0;
		rowLayout.marginTop = 0;
		rowLayout.marginLeft = 20;
		sqlCapturePanel.setLayout(rowLayout);

		captureDbSql = new Button(sqlCapturePanel, SWT.CHECK);
		captureDbSql.setText("Capture SQL");
		captureDbSql.setSelection(false);
		// Stays disabled until logCallData is checked.
		captureDbSql.setEnabled(false);
		captureDbSql.addSelectionListener(this);

		jdbcDriverField = new JDBCDriverField(sqlCapturePanel);
		captureDbSql.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				jdbcDriverField.enableButtons(((Button) e.getSource())
						.getSelection());
			}

			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});
		// Setting the selection from code fires no SelectionEvent, so clearing captureDbSql here
		// does not reach its own listener. The driver buttons are disabled explicitly below
		// instead. Checking logCallData again only enables captureDbSql, and the driver buttons
		// stay off until it is checked.
		logCallData.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				boolean buttonEnabled = ((Button) e.getSource()).getSelection();
				captureDbSql.setEnabled(buttonEnabled);

				if (!buttonEnabled)
					captureDbSql.setSelection(false);
				if (!((Button) e.getSource()).getSelection()) {
					jdbcDriverField.enableButtons(captureDbSql.getEnabled());
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		printDebugMessages = new Button(optionsComp, SWT.CHECK);
		printDebugMessages.setText("Print debug messages to console");
		printDebugMessages.setSelection(false);
		printDebugMessages.addSelectionListener(this);

		dontGenerateAspect = new Button(optionsComp, SWT.CHECK);
		dontGenerateAspect
				.setText("Do not regenerate aop.xml as I manually changed it");
		dontGenerateAspect.setSelection(false);
		dontGenerateAspect.addSelectionListener(this);

		multiNodesField = new MultiNodesField(optionsComp);

		setControl(comp);
		Dialog.applyDialogFont(comp);
	}

	public void widgetSelected(SelectionEvent e) {
		this.updateLaunchConfigurationDialog();
	}

	public void widgetDefaultSelected(SelectionEvent e) {
		this.widgetSelected(e);
	}

	/**
	 * Tree elements are package names as strings. Returns an empty array when nothing is checked.
	 */
	String[] getSelectedPackages() {
		Object[] checkedElements = packagesTreeViewer.getCheckedElements();
		String[] selectedPacks = new String[checkedElements.length];
		for (int i = 0; i < checkedElements.length; i++) {
			selectedPacks[i] = (String) checkedElements[i];
		}
		return selectedPacks;
	}

	public String getName() {
		return "EvveLix";
	}

	public void initializeFrom(ILaunchConfiguration configuration) {
		try {
			IJavaProject[] mainProjectAndReqProjects = getJavaProjects(configuration);
			packsContentProvider.setJavaProjects(mainProjectAndReqProjects);
			packagesTreeViewer.setInput(new String[0]);
		} catch (CoreException e) {
			// The error is logged and restoring the saved attributes below still runs, leaving the
			// tree with no projects.
			EvveLixCorePlugin
					.getDefault()
					.logError(
							EvveLixLaunchHelper.GET_MAIN_PROJECT_FAILED,
							"Error while getting the main project and other required projects",
							e);
		}

		try {
			List selectedPackages = configuration.getAttribute(
					"SELECTED_PACKAGES", new ArrayList());
			Object[] selected = selectedPackages.toArray();
			packagesTreeViewer.setCheckedElements(selected);
			// Walks from each checked package up through every ancestor so the checked item is
			// visible. For example, "com.a.b" expands "com.a" and then "com".
			Object[] parentElements = getParentElements(selected);
			for (int i = 0; i < parentElements.length; i++) {
				Object pe = parentElements[i];
				packagesTreeViewer.setExpandedState(pe, true);
				while ((pe = getParent(pe)) != null) {
					packagesTreeViewer.setExpandedState(pe, true);
				}
			}

			methodAccessField.setPublicOnly(configuration.getAttribute(
					"PUBLIC_ONLY", true));
			dontGenerateAspect.setSelection(configuration.getAttribute(
					"DONT_GENERATE_ASPECT", false));
			printDebugMessages.setSelection(configuration.getAttribute(
					"PRINT_DEBUG_MESSAGES", false));
			logCallData.setSelection(configuration.getAttribute(
					"LOG_CALL_DATA", false));
			// logCallData must be restored before captureDbSql, because captureDbSql is only
			// enabled when logCallData is on. Its saved selection is restored even while it stays
			// disabled.
			captureDbSql.setEnabled(logCallData.getSelection());
			captureDbSql.setSelection(configuration.getAttribute(
					"CAPTURE_SQL", false));
			jdbcDriverField.enableButtons(captureDbSql.getSelection());

			jdbcDriverField.setDatabase(configuration.getAttribute(
					"DB_DRIVER", ""));

			multiNodesField.setMultiNodes(configuration.getAttribute(
					"MULTI_NODES", false));
			// setMultiNodes fires no selection event, so the port field's enabled state has to be
			// set here by hand.
			multiNodesField.enablePort(multiNodesField.getMultiNodes());
			multiNodesField.setNodeAgentPort(configuration.getAttribute(
					"NODE_AGENT_PORT", EvveLixLaunchHelper.NODE_AGENT_PORT_DEFAULT));
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 * These keys and value types must match those read in initializeFrom, or saved settings will
	 * not be restored.
	 */
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		configuration.setAttribute("PUBLIC_ONLY",
				methodAccessField.isPublicOnly());
		configuration.setAttribute("DONT_GENERATE_ASPECT",
				dontGenerateAspect.getSelection());
		configuration.setAttribute("PRINT_DEBUG_MESSAGES",
				printDebugMessages.getSelection());
		configuration.setAttribute("LOG_CALL_DATA",
				logCallData.getSelection());
		configuration.setAttribute("CAPTURE_SQL",
				captureDbSql.getSelection());
		configuration.setAttribute("DB_DRIVER",
				jdbcDriverField.getDatabase());
		configuration.setAttribute("MULTI_NODES",
				multiNodesField.getMultiNodes());
		configuration.setAttribute("NODE_AGENT_PORT",
				multiNodesField.getNodeAgentPort());
		// Stored as a list of package name strings, which initializeFrom turns back into checked
		// tree elements.
		List selectedPackages = Arrays.asList(getSelectedPackages());
		configuration.setAttribute("SELECTED_PACKAGES",
				selectedPackages);
	}

	/**
	 * Nothing is written. The defaults are the fallback values passed to getAttribute in
	 * initializeFrom.
	 */
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {

	}

	public Object[] getParentElements(Object[] packages) {
		ArrayList parentElements = new ArrayList();
		for (int i = 0; i < packages.length; i++) {
			Object parentElement = getParent(packages[i]);
			if (parentElement != null) {
				parentElements.add(parentElement);
			}
		}

		return parentElements.toArray();
	}

	/**
	 * Parent is the name up to the last dot, so "com.a.b" gives "com.a". A name with no dot, or
	 * whose only dot is at index 0, gives null and ends the upward walk.
	 */
	public Object getParent(Object childElement) {
		String pack = (String) childElement;
		if (pack.lastIndexOf('.') > 0)
			return pack.substring(0, pack.lastIndexOf('.'));
		return null;
	}

	private class MethodAccessField {
		private Button[] fButtons = new Button[2];

		public MethodAccessField(Composite parent) {

			Composite comp = new Composite(parent, SWT.NONE);
			comp.setFont(parent.getFont());
			RowLayout rowLayout = new RowLayout();
			rowLayout.marginBottom = 0;
			rowLayout.marginTop = 0;
			rowLayout.marginLeft = 0;
			comp.setLayout(rowLayout);

			Label label = new Label(comp, SWT.NONE);
			label.setText("Methods to capture ");
			String[] labels = new String[] { "Public methods only",
					"All methods" };
			fButtons = new Button[labels.length];
			for (int i = 0; i < labels.length; i++) {
				fButtons[i] = new Button(comp, SWT.RADIO);
				fButtons[i].setText(labels[i]);
				fButtons[i].addSelectionListener(AspectTab.this);
			}
			// Public-only is the default, matching the PUBLIC_ONLY fallback in initializeFrom.
			fButtons[0].setSelection(true);
		}

		public boolean isPublicOnly() {
			return fButtons[0].getSelection();
		}

		public void setPublicOnly(boolean publicOnly) {
			if (publicOnly) {
				fButtons[0].setSelection(true);
				fButtons[1].setSelection(false);
			} else {
				fButtons[0].setSelection(false);
				fButtons[1].setSelection(true);
			}
		}
	}

	private class JDBCDriverField {
		private Button[] fButtons = new Button[5];

		public JDBCDriverField(Composite parent) {

			String[] labels = new String[] { "Oracle", "DB2", "MySQL",
					"PostgreSQL", "Derby" };
			Composite comp = new Composite(parent, SWT.NONE);
			comp.setFont(parent.getFont());
			RowLayout rowLayout = new RowLayout();
			rowLayout.marginBottom = 0;
			rowLayout.marginTop = 0;
			comp.setLayout(rowLayout);

			fButtons = new Button[labels.length];
			for (int i = 0; i < labels.length; i++) {
				fButtons[i] = new Button(comp, SWT.RADIO);
				fButtons[i].setText(labels[i]);
				fButtons[i].addSelectionListener(AspectTab.this);
			}
			// Driver choices start disabled and follow the SQL capture checkbox.
			enableButtons(false);
		}

		public void enableButtons(boolean enableIt) {
			for (int i = 0; i < fButtons.length; i++) {
				fButtons[i].setEnabled(enableIt);
			}
		}

		/**
		 * A value matching no label, including the "" default, leaves no radio selected.
		 */
		public void setDatabase(String database) {
			for (int i = 0; i < fButtons.length; i++)
				fButtons[i].setSelection(false);
			if ("Oracle".equals(database))
				fButtons[0].setSelection(true);
			else if ("DB2".equals(database))
				fButtons[1].setSelection(true);
			else if ("MySQL".equals(database))
				fButtons[2].setSelection(true);
			else if ("PostgreSQL".equals(database))
				fButtons[3].setSelection(true);
			else if ("Derby".equals(database))
				fButtons[4].setSelection(true);
		}

		public String getDatabase() {
			if (fButtons[0].getSelection())
				return "Oracle";
			else if (fButtons[1].getSelection())
				return "DB2";
			else if (fButtons[2].getSelection())
				return "MySQL";
			else if (fButtons[3].getSelection())
				return "PostgreSQL";
			else if (fButtons[4].getSelection())
				return "Derby";
			else
				return "";
		}

		/**
		 * A driver is required only when both call context data and SQL capture are checked.
		 * getDatabase returns "" when no radio is selected.
		 */
		boolean isValid() {
			boolean selectionOK = true;
			if (logCallData.getSelection() && captureDbSql.getSelection()) {
				if ("".equals(getDatabase()))
					selectionOK = false;
			}
			return selectionOK;
		}
	}

	private class MultiNodesField {
		private Button multiNodes;

		private Label portLabel;

		private Text nodeAgentPort;

		public MultiNodesField(Composite parent) {
			Composite comp = new Composite(parent, SWT.NONE);
			comp.setFont(parent.getFont());

			RowLayout rowLayout = new RowLayout();
			rowLayout.marginBottom = 0;
			rowLayout.marginTop = 0;
			rowLayout.marginLeft = 0;

			comp.setLayout(rowLayout);

			multiNodes = new Button(comp, SWT.CHECK);
			multiNodes.setText("Capturing call trace on multiple Java VMs.");
			multiNodes.setSelection(false);

			portLabel = new Label(comp, SWT.NONE);
			portLabel.setText("The port for node agent:");

			nodeAgentPort = new Text(comp, SWT.SINGLE | SWT.BORDER);
			// Five characters hold any TCP port number. isValid checks only that the field is
			// non-empty.
			nodeAgentPort.setTextLimit(5);
			nodeAgentPort.setLayoutData(new RowData(40, 12));
			// Same default as the NODE_AGENT_PORT fallback in initializeFrom.
			setNodeAgentPort(EvveLixLaunchHelper.NODE_AGENT_PORT_DEFAULT);
			enablePort(false);

			multiNodes.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					enablePort(((Button) e.getSource()).getSelection());
					updateLaunchConfigurationDialog();
				}

				public void widgetDefaultSelected(SelectionEvent e) {

				}
			});

			nodeAgentPort.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					updateLaunchConfigurationDialog();
				}
			});

			// Typed input is limited to digits, backspace and delete
			nodeAgentPort.addVerifyListener(new VerifyListener() {
				public void verifyText(VerifyEvent e) {
					// Events with no key code, such as setText from setNodeAgentPort, pass when
					// their text is all digits; a paste of other text is refused.
					if (e.keyCode == SWT.NULL && e.text.matches("[0-9]*"))
						return;
					e.doit = false;
					char c = e.character;
					if (Character.isDigit(c))
						e.doit = true;
					if (c == SWT.BS || c == SWT.DEL)
						e.doit = true;
				}
			});
		}

		public void enablePort(boolean enableIt) {
			nodeAgentPort.setEnabled(enableIt);
			portLabel.setEnabled(enableIt);
		}

		public void setNodeAgentPort(String port) {
			nodeAgentPort.setText(port);
		}

		public String getNodeAgentPort() {
			return nodeAgentPort.getText();
		}

		public boolean getMultiNodes() {
			return multiNodes.getSelection();
		}

		public void setMultiNodes(boolean multiNodesSel) {
			multiNodes.setSelection(multiNodesSel);
		}

		/**
		 * A port is required only when multi-node capture is on.
		 */
		boolean isValid() {
			boolean valid = false;
			if (!getMultiNodes())
				valid = true;
			else if (getMultiNodes() && getNodeAgentPort() != null
					&& getNodeAgentPort().length() > 0)
				valid = true;

			return valid;
		}
	}

	private class CheckStateListener implements ICheckStateListener {
		/**
		 * Checking a package unchecks every other checked package in the same root that is a
		 * subpackage of it or that it is a subpackage of, so one package and its ancestor or
		 * descendant are never both checked. For example, checking "com.a" unchecks "com.a.b" and
		 * "com", but not "com.ab".
		 */
		public void checkStateChanged(CheckStateChangedEvent event) {
			String element = (String) event.getElement();
			if (event.getChecked()) {
				Object[] checkedPack = packagesTreeViewer.getCheckedElements();
				for (int i = 0; i < checkedPack.length; i++) {
					if (!(element.equals(checkedPack[i]))) {
						String checked = (String) checkedPack[i];
						if ((ofSameRootPackage(checked, element))
								&& ((checked.startsWith(element + ".")) || (element
										.startsWith(checked + "."))))
							packagesTreeViewer.setChecked(checkedPack[i],
									false);
					}
				}
			}
			// Only the exact top-level names "com", "net" and "org" are refused. Subpackages such
			// as "com.x" pass.
			String comPackage = getSelectedComNetOrgPackage();
			if (comPackage != null)
				setErrorMessage(comPackage
						+ " is too broad in scope."
						+ " Select a package that is more specific to your application.");
			else {
				setErrorMessage(null);
				setMessage(null);
			}
			updateLaunchConfigurationDialog();
		}

		/**
		 * Compares only the first segment, so "com.a.b" and "com" share root "com".
		 */
		private boolean ofSameRootPackage(String checkedPack, String element) {
			String checkedRootPackage = null;
			if (checkedPack.indexOf('.') != -1)
				checkedRootPackage = checkedPack.substring(0, checkedPack
						.indexOf('.'));
			else
				checkedRootPackage = checkedPack;

			String elementRootPackage = null;
			if (element.indexOf('.') != -1)
				elementRootPackage = element.substring(0, element.indexOf('.'));
			else
				elementRootPackage = element;

			return checkedRootPackage.equals(elementRootPackage);
		}
	}

	public boolean isValid(ILaunchConfiguration launchConfig) {
		return canSave();
	}

	/**
	 * Saving needs at least one package, no root-level com/net/org package, and valid multi-node
	 * and driver fields.
	 */
	public boolean canSave() {
		return ((getSelectedPackages().length > 0)
				&& (getSelectedComNetOrgPackage() == null)
				&& (multiNodesField.isValid()) && (jdbcDriverField.isValid()));
	}

	/**
	 * Returns the first offending package name, or null when there is none or nothing is selected.
	 */
	private String getSelectedComNetOrgPackage() {
		String[] pkgs = getSelectedPackages();
		String offendingPackage = null;
		if ((pkgs != null) && (pkgs.length > 0)) {
			for (int idx = 0; idx < pkgs.length; idx++) {
				if ("com".equals(pkgs[idx]) || "net".equals(pkgs[idx])
						|| "org".equals(pkgs[idx])) {
					offendingPackage = pkgs[idx];
					break;
				}
			}
		}
		return offendingPackage;
	}

	public abstract IJavaProject[] getJavaProjects(
			ILaunchConfiguration configuration) throws CoreException;
}
