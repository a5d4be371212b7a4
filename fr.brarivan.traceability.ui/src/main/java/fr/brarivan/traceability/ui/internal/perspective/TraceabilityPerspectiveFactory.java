package fr.brarivan.traceability.ui.internal.perspective;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class TraceabilityPerspectiveFactory implements IPerspectiveFactory {

	/**
	 * The id of the Traceability Explorer view.
	 */
	private static final String TRACEABILITY_EXPLORER_VIEW_ID = "fr.brarivan.traceability.ui.metamodelbrowser"; //$NON-NLS-1$

	/**
	 * The id of the Generated Files view.
	 */
	private static final String GENERATED_FILES_VIEW_ID = "fr.brarivan.traceability.ui.generatedfiles"; //$NON-NLS-1$

	/**
	 * The id of the User Code view.
	 */
	private static final String USER_CODE_VIEW_ID = "fr.brarivan.traceability.ui.usercode"; //$NON-NLS-1$

	/**
	 * The id of the Marked Files view.
	 */
	private static final String MARKED_FILES_VIEW_ID = "fr.brarivan.traceability.ui.markedfiles"; //$NON-NLS-1$

	/**
	 * The id of the Related Files view.
	 */
	private static final String RELATED_FILES_VIEW_ID = "fr.brarivan.traceability.ui.relatedfiles"; //$NON-NLS-1$

	/**
	 * The id of the JDT Package Explorer.
	 */
	private static final String JDT_PACKAGE_EXPLORER_VIEW_ID = "org.eclipse.jdt.ui.PackageExplorer"; //$NON-NLS-1$

	/**
	 * The id of the Console view.
	 */
	private static final String CONSOLE_VIEW_ID = "org.eclipse.ui.console.ConsoleView"; //$NON-NLS-1$

	/**
	 * The id of the Properties view.
	 */
	private static final String PROPERTIES_VIEW_ID = "org.eclipse.ui.views.PropertySheet"; //$NON-NLS-1$

	/**
	 * The id of the error log view.
	 */
	private static final String ERROR_LOG_VIEW_ID = "org.eclipse.pde.runtime.LogView"; //$NON-NLS-1$

	/**
	 * The id of the problems view.
	 */
	private static final String PROBLEM_VIEW_ID = "org.eclipse.ui.views.ProblemView"; //$NON-NLS-1$

	/**
	 * The id of the outline view.
	 */
	private static final String OUTLINE_VIEW_ID = "org.eclipse.ui.views.ContentOutline"; //$NON-NLS-1$

	/**
	 * The id of the progress view.
	 */
	private static final String PROGRESS_VIEW_ID = "org.eclipse.ui.views.ProgressView"; //$NON-NLS-1$

	/**
	 * The id of the editor area.
	 */
	private static final String EDITOR_AREA_ID = "org.eclipse.ui.editorss"; //$NON-NLS-1$

	/**
	 * The id of the Java Actions.
	 */
	private static final String JDT_ACTION_SET_ID = "org.eclipse.jdt.ui.JavaActionSet"; //$NON-NLS-1$

	/**
	 * The id of the Java Creation Actions.
	 */
	private static final String JDT_CREATION_ACTION_SET_ID = "org.eclipse.jdt.ui.JavaElementCreationActionSet"; //$NON-NLS-1$

	/**
	 * The Java Element New Class Wizard.
	 */
	private static final String NEW_CLASS_WIZARD_ID = "org.eclipse.jdt.ui.wizards.NewClassCreationWizard"; //$NON-NLS-1$

	/**
	 * The Java Element New Package Wizard.
	 */
	private static final String NEW_PACKAGE_WIZARD_ID = "org.eclipse.jdt.ui.wizards.NewPackageCreationWizard"; //$NON-NLS-1$

	/**
	 * The Untitled Text File Wizard.
	 */
	private static final String NEW_TEXT_FILE_WIZARD_ID = "org.eclipse.ui.editors.wizards.UntitledTextFileWizard"; //$NON-NLS-1$

	/**
	 * The New File Wizard.
	 */
	private static final String NEW_FILE_WIZARD_ID = "org.eclipse.ui.wizards.new.file"; //$NON-NLS-1$

	/**
	 * The New Folder Wizard.
	 */
	private static final String NEW_FOLDER_WIZARD_ID = "org.eclipse.ui.wizards.new.folder"; //$NON-NLS-1$

	/**
	 * The id of the left part.
	 */
	private static final String LEFT_FOLDER_ID = "left"; //$NON-NLS-1$

	/**
	 * The id of the top part of the left panel.
	 */
	private static final String LEFT_FOLDER_TOP_ID = "leftFolderTop"; //$NON-NLS-1$

	/**
	 * The id of the bottom part of the left panel.
	 */
	private static final String LEFT_FOLDER_BOTTOM_ID = "leftFolderBottom"; //$NON-NLS-1$

	/**
	 * The id of the Bottom.
	 */
	private static final String BOTTOM_FOLDER_ID = "bottom"; //$NON-NLS-1$

	/**
	 * The left column takes 25% of the width beside the editor area. A split ratio sizes the top
	 * or left side of the split. Both left folders split "left" itself, not each other. The top
	 * folder takes 75% of its height. The bottom folder then takes 95% of the remaining 25%, about
	 * 23.75% of the column. That leaves "left" a thin strip that gets no views. The bottom folder
	 * leaves the editor 75% of the height.
	 */
	@Override
	public void createInitialLayout(IPageLayout layout) {

		// define left folder.
		layout.createFolder(LEFT_FOLDER_ID, IPageLayout.LEFT, 0.25F, EDITOR_AREA_ID);

		// define top left folder.
		IFolderLayout leftFolderTop = layout.createFolder(LEFT_FOLDER_TOP_ID, IPageLayout.TOP, 0.75f,
				LEFT_FOLDER_ID);
		leftFolderTop.addView(TRACEABILITY_EXPLORER_VIEW_ID);
		leftFolderTop.addView(JDT_PACKAGE_EXPLORER_VIEW_ID);

		// define bottom left folder.
		IFolderLayout leftFolderBottom = layout
				.createFolder(LEFT_FOLDER_BOTTOM_ID, IPageLayout.TOP, 0.95F, LEFT_FOLDER_ID);
		leftFolderBottom.addView(GENERATED_FILES_VIEW_ID);
		leftFolderBottom.addView(USER_CODE_VIEW_ID);
		leftFolderBottom.addView(MARKED_FILES_VIEW_ID);
		leftFolderBottom.addView(OUTLINE_VIEW_ID);

		// define bottom folder
		IFolderLayout bottomFolder = layout.createFolder(BOTTOM_FOLDER_ID, IPageLayout.BOTTOM, 0.75f,
				EDITOR_AREA_ID);
		bottomFolder.addView(RELATED_FILES_VIEW_ID);
		bottomFolder.addView(PROBLEM_VIEW_ID);
		bottomFolder.addView(PROPERTIES_VIEW_ID);
		// Placeholders reserve a spot. The console and progress views are not opened initially but
		// appear in this folder when shown.
		bottomFolder.addPlaceholder(CONSOLE_VIEW_ID);
		bottomFolder.addPlaceholder(PROGRESS_VIEW_ID);

		// add other actions
		layout.addActionSet("org.eclipse.debug.ui.launchActionSet"); //$NON-NLS-1$
		// Makes the launch, Java, Java creation and navigation menu and toolbar entries available
		// in this perspective.
		layout.addActionSet(JDT_ACTION_SET_ID);
		layout.addActionSet(JDT_CREATION_ACTION_SET_ID);
		layout.addActionSet("org.eclipse.ui.NavigateActionSet"); //$NON-NLS-1$

		// add shortcuts
		layout.addShowViewShortcut(TRACEABILITY_EXPLORER_VIEW_ID);
		// These views are listed directly in the Show View menu. The error log is reachable only
		// this way, as it is placed in no folder.
		layout.addShowViewShortcut(RELATED_FILES_VIEW_ID);
		layout.addShowViewShortcut(GENERATED_FILES_VIEW_ID);
		layout.addShowViewShortcut(USER_CODE_VIEW_ID);
		layout.addShowViewShortcut(MARKED_FILES_VIEW_ID);
		layout.addShowViewShortcut(CONSOLE_VIEW_ID);
		layout.addShowViewShortcut(OUTLINE_VIEW_ID);
		layout.addShowViewShortcut(PROBLEM_VIEW_ID);
		layout.addShowViewShortcut(JDT_PACKAGE_EXPLORER_VIEW_ID);
		layout.addShowViewShortcut(ERROR_LOG_VIEW_ID);
		// These wizards are listed directly in the File > New menu.
		layout.addNewWizardShortcut(NEW_PACKAGE_WIZARD_ID);
		layout.addNewWizardShortcut(NEW_CLASS_WIZARD_ID);
		layout.addNewWizardShortcut(NEW_FOLDER_WIZARD_ID);
		layout.addNewWizardShortcut(NEW_FILE_WIZARD_ID);
		layout.addNewWizardShortcut(NEW_TEXT_FILE_WIZARD_ID);

	}

}
