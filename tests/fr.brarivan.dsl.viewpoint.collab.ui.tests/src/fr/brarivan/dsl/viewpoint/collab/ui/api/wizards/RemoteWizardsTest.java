/*
 * Drives the export, import and connect wizards through their page widgets against an in-memory
 * repository "repo1" on localhost:2036, started anew for each test. Helpers build each wizard's
 * dialog without opening it, find controls by type in the widget tree, find buttons by their text,
 * simulate presses and look for label texts. createModellingProject() writes a workspace project
 * with model.ecore and representations.aird. Results are checked through extra transactions opened
 * on the wizard's own session, through workspace files and through SessionManager. tearDown()
 * cancels wizards, closes dialogs and deletes every project before releasing the repository.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.api.wizards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.brarivan.dsl.viewpoint.DAnalysis;
import fr.brarivan.dsl.viewpoint.DDiagram;
import fr.brarivan.dsl.viewpoint.DRepresentationContainer;
import fr.brarivan.dsl.viewpoint.ViewpointFactory;
import fr.brarivan.dsl.viewpoint.business.api.helper.ViewPointHelper;
import fr.brarivan.dsl.viewpoint.business.api.session.Session;
import fr.brarivan.dsl.viewpoint.business.api.session.SessionManager;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManagerRegistry;
import fr.brarivan.dsl.viewpoint.collab.api.model.cdoconfig.utils.CDOConfigUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.emf.cdo.server.IRepository;
import org.eclipse.emf.cdo.server.InMemoryRepositories;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The wizards against the repository their location page offers first (localhost:2036, "repo1"),
 * driven through their pages' widgets.
 */
public class RemoteWizardsTest {

	/**
	 * Created before each test and deactivated after it, so no test sees resources committed by
	 * another.
	 */
	private IRepository repository;

	/**
	 * Every wizard and dialog made by create() is recorded here, so tearDown() can cancel and
	 * close them even when a test fails halfway.
	 */
	private final List<AbstractRemoteWizard> wizards = new ArrayList<AbstractRemoteWizard>();

	private final List<WizardDialog> dialogs = new ArrayList<WizardDialog>();

	@BeforeEach
	public void startRepository() {
		repository = InMemoryRepositories.createRepository("localhost", 2036, "repo1");
	}

	@AfterEach
	public void tearDown() throws Exception {
		for (final AbstractRemoteWizard wizard : wizards) {
			wizard.performCancel();
		}
		for (final WizardDialog dialog : dialogs) {
			dialog.close();
		}
		// Deletes every project in the workspace with its content on disk, not only those the test
		// made.
		for (final IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			project.delete(true, null);
		}
		// The export's own transaction stays open on the repository: closed here, before the
		// repository stops, so that no session loses its connection.
		CDORepositoryManagerRegistry.getRepositoryManager("localhost", "2036", "repo1").closeAllActiveTransactions(true);
		// Removed through a config of the same host, port and name, so the next test's wizards
		// start with a new manager.
		CDORepositoryManagerRegistry.removeRepositoryManager(CDOConfigUtils.createRepositoryConfig("localhost", "2036", "repo1"));
		repository.deactivate();
	}

	private WizardDialog create(final AbstractRemoteWizard wizard) {
		final WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				wizard);
		// create() builds the shell and the page controls without open(), so no modal loop blocks
		// the test and getControl() of each page is available to the helpers.
		dialog.create();
		wizards.add(wizard);
		dialogs.add(dialog);
		return dialog;
	}

	/**
	 * Depth-first, with a control listed before its children, so get(0) is the first match in tree
	 * order. The location page's Text fields come out with the port at index 1 and the repository
	 * name at index 2, as the connection test uses them.
	 */
	private static <T extends Control> List<T> find(final Control root, final Class<T> type) {
		final List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof Composite) {
			for (final Control child : ((Composite) root).getChildren()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}

	/**
	 * Matches the exact text, including the "&" mnemonic marker; the first match in tree order
	 * wins. It throws AssertionError so that a missing button shows up as a test failure.
	 */
	private static Button button(final IWizardPage page, final String text) {
		for (final Button button : find(page.getControl(), Button.class)) {
			if (text.equals(button.getText())) {
				return button;
			}
		}
		throw new AssertionError("no button " + text);
	}

	private static void press(final Button button) {
		// notifyListeners() does not change a check box's state, so a check box is toggled first,
		// as a real click would; a push button only gets the event.
		if ((button.getStyle() & SWT.CHECK) != 0) {
			button.setSelection(!button.getSelection());
		}
		button.notifyListeners(SWT.Selection, null);
	}

	private static boolean shows(final IWizardPage page, final String text) {
		for (final Label label : find(page.getControl(), Label.class)) {
			// Only Label widgets under the page's control are searched, and their text is trimmed
			// before the exact comparison.
			if (label.getText().trim().equals(text)) {
				return true;
			}
		}
		return false;
	}

	/** A modelling project: a package with class A, and a session file whose diagram shows it. */
	private static IProject createModellingProject(final String name) throws Exception {
		final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		project.create(null);
		project.open(null);
		final ResourceSet resourceSet = new ResourceSetImpl();
		// Both resources share one resource set, so when saved, the analysis's reference to the
		// package is written as a link into model.ecore.
		final Resource model = resourceSet.createResource(URI.createPlatformResourceURI(name + "/model.ecore", true));
		final EPackage ePackage = EcoreFactory.eINSTANCE.createEPackage();
		ePackage.setName(name);
		// The class is left unnamed.
		ePackage.getEClassifiers().add(EcoreFactory.eINSTANCE.createEClass());
		model.getContents().add(ePackage);
		final Resource representations = resourceSet.createResource(URI.createPlatformResourceURI(name
				+ "/representations.aird", true));
		final DAnalysis analysis = ViewPointHelper.createDAnalysis();
		analysis.getModels().add(ePackage);
		final DRepresentationContainer view = ViewpointFactory.eINSTANCE.createDRepresentationContainer();
		analysis.getOwnedViews().add(view);
		final DDiagram diagram = ViewpointFactory.eINSTANCE.createDDiagram();
		diagram.setTarget(ePackage);
		view.getOwnedRepresentations().add(diagram);
		representations.getContents().add(analysis);
		// Both are saved only after both hold their contents.
		model.save(Collections.emptyMap());
		representations.save(Collections.emptyMap());
		return project;
	}

	@Test
	public void exportedProjectIsImportedIntoANewProject() throws Exception {
		final IProject project = createModellingProject("exported");

		// Export: the project of the selection, to the tested repository location.
		final ExportModelToRemoteWizard export = new ExportModelToRemoteWizard();
		// The selection holds the project itself, which the export wizard takes as the project to
		// export.
		export.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
		create(export);
		final IWizardPage exportLocation = export.getPage("locationPage");
		// Finishing is not allowed until the connection has been tested.
		assertFalse(export.canFinish());
		press(button(exportLocation, "&Test connection"));
		assertTrue(shows(exportLocation, "Repository connection can be established"));
		// A check box on the second page: press() toggles it before sending the event.
		press(button(export.getPage("selectLocalProjectPage"), "&Connect to the exported project"));
		assertTrue(export.canFinish());
		assertTrue(export.performFinish());

		// A separate transaction on the wizard's session sees what the export committed; it is
		// closed again so that only the wizard's own transaction remains for tearDown().
		final CDOTransaction reader = export.repositoryLocationPage.getTransaction().getSession().openTransaction();
		assertTrue(reader.hasResource("/exported/representations.aird"));
		assertTrue(reader.hasResource("/exported/model.ecore"));
		reader.close();

		// Import: the shared session file, into a project of another name.
		final ImportModelFromRemoteWizard importWizard = new ImportModelFromRemoteWizard();
		importWizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		create(importWizard);
		final IWizardPage importLocation = importWizard.getPage("locationPage");
		press(button(importLocation, "&Test connection"));
		// The next page is obtained directly from the wizard; no Next button is pressed.
		final SelectRemoteResourceAndLocalProjectNamePage select = (SelectRemoteResourceAndLocalProjectNamePage) importWizard
				.getNextPage(importLocation);
		final org.eclipse.swt.widgets.List paths = find(select.getControl(), org.eclipse.swt.widgets.List.class).get(0);
		assertEquals(Arrays.asList("/exported/representations.aird"), Arrays.asList(paths.getItems()));
		// select() alone sends no event, so the selection event is sent by hand for the page to
		// react.
		paths.select(0);
		paths.notifyListeners(SWT.Selection, null);
		// The remote project's name is proposed, but a project of that name exists.
		assertEquals("exported", select.getProjectName());
		// The proposed name "exported" is refused because the exported project is still in the
		// workspace.
		assertFalse(select.isPageComplete());
		// The first Text field on the page is the local project name.
		find(select.getControl(), Text.class).get(0).setText("imported");
		assertTrue(select.isPageComplete());
		assertTrue(importWizard.performFinish());

		final IProject imported = ResourcesPlugin.getWorkspace().getRoot().getProject("imported");
		assertTrue(imported.getFile("representations.aird").exists());
		assertTrue(imported.getFile("model.ecore").exists());
		// The import leaves an open session registered with SessionManager under the new project's
		// aird URI; the test closes it itself.
		final Session session = SessionManager.INSTANCE.getExistingSession(URI.createPlatformResourceURI(
				"imported/representations.aird", true));
		assertNotNull(session);
		assertTrue(session.isOpen());
		// The semantic resource points into the imported project, not into the exported one.
		assertEquals(URI.createPlatformResourceURI("imported/model.ecore", true), session.getSemanticResources()
				.iterator().next().getURI());
		session.close(null);
	}

	@Test
	public void connectWizardBringsTheExportedSessionIntoANewProject() throws Exception {
		final IProject project = createModellingProject("shared");
		final ExportModelToRemoteWizard export = new ExportModelToRemoteWizard();
		export.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
		create(export);
		press(button(export.getPage("locationPage"), "&Test connection"));
		press(button(export.getPage("selectLocalProjectPage"), "&Connect to the exported project"));
		assertTrue(export.performFinish());

		// Opened on the export's location page and the exported session file only.
		final ConnectToRemoteWizard connect = new ConnectToRemoteWizard(export.repositoryLocationPage,
				Collections.singleton(URI.createPlatformResourceURI("shared/representations.aird", true)));
		create(connect);
		final SelectRemoteResourceAndLocalProjectNamePage select = (SelectRemoteResourceAndLocalProjectNamePage) connect
				.getPage("selectPage");
		final org.eclipse.swt.widgets.List paths = find(select.getControl(), org.eclipse.swt.widgets.List.class).get(0);
		// The list holds only the session file given to the wizard.
		assertEquals(Arrays.asList("/shared/representations.aird"), Arrays.asList(paths.getItems()));
		paths.select(0);
		paths.notifyListeners(SWT.Selection, null);
		find(select.getControl(), Text.class).get(0).setText("connected");
		assertTrue(connect.canFinish());
		assertTrue(connect.performFinish());

		final Session session = SessionManager.INSTANCE.getExistingSession(URI.createPlatformResourceURI(
				"connected/representations.aird", true));
		assertTrue(session.isOpen());
		assertTrue(ResourcesPlugin.getWorkspace().getRoot().getProject("connected").getFile("model.ecore").exists());
		session.close(null);
	}

	@Test
	public void semanticFilesAreExportedIntoATopFolderButSessionFilesAreRefused() throws Exception {
		final IProject project = createModellingProject("semantic");
		final ExportSemanticResourceToRemoteWizard export = new ExportSemanticResourceToRemoteWizard();
		// The selection is the model file alone, so no session file is involved.
		export.init(PlatformUI.getWorkbench(), new StructuredSelection(project.getFile("model.ecore")));
		create(export);
		press(button(export.repositoryLocationPage, "&Test connection"));
		final CDOTransaction writer = export.repositoryLocationPage.getTransaction().getSession().openTransaction();
		// Creating a nested resource puts the folders /target and /target/nested into the
		// repository.
		writer.createResource("/target/nested/other.ecore");
		writer.commit();
		writer.close();

		// Only the folders at the top of the repository are offered.
		assertSame(export.selectFolderPage, export.getNextPage(export.repositoryLocationPage));
		final org.eclipse.swt.widgets.List folders = find(export.selectFolderPage.getControl(),
				org.eclipse.swt.widgets.List.class).get(0);
		assertEquals(Arrays.asList("/target"), Arrays.asList(folders.getItems()));
		folders.select(0);
		folders.notifyListeners(SWT.Selection, null);
		assertTrue(export.canFinish());
		assertTrue(export.performFinish());
		final CDOTransaction reader = export.repositoryLocationPage.getTransaction().getSession().openTransaction();
		// The file's name is appended to the chosen folder: model.ecore becomes
		// /target/model.ecore.
		assertTrue(reader.hasResource("/target/model.ecore"));
		reader.close();

		final ExportSemanticResourceToRemoteWizard refused = new ExportSemanticResourceToRemoteWizard();
		// Selecting the whole project brings in its representations.aird, so the wizard reports an
		// error before any page is used.
		refused.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
		create(refused);
		assertFalse(refused.canFinish());
		assertEquals("Cannot export file platform:/resource/semantic/representations.aird : please use the Export"
				+ " Modeling Project Wizard to export the whole project.", refused.repositoryLocationPage.getErrorMessage());
	}

	@Test
	public void sameNamedFilesOfTwoSelectedFoldersAreNotExportedOverEachOther() throws Exception {
		final IProject project = createModellingProject("twins");
		final IFolder first = project.getFolder("first");
		final IFolder second = project.getFolder("second");
		first.create(true, true, null);
		second.create(true, true, null);
		// The same file is copied into two folders; selecting both folders gives two files named
		// model.ecore.
		project.getFile("model.ecore").copy(first.getFile("model.ecore").getFullPath(), true, null);
		project.getFile("model.ecore").copy(second.getFile("model.ecore").getFullPath(), true, null);
		final ExportSemanticResourceToRemoteWizard export = new ExportSemanticResourceToRemoteWizard();
		export.init(PlatformUI.getWorkbench(), new StructuredSelection(new Object[] { first, second }));
		create(export);
		press(button(export.repositoryLocationPage, "&Test connection"));
		final CDOTransaction writer = export.repositoryLocationPage.getTransaction().getSession().openTransaction();
		writer.createResource("/target/nested/other.ecore");
		writer.commit();
		writer.close();
		// The returned page is not used; the call is made as in the previous test before reading
		// the folder list.
		export.getNextPage(export.repositoryLocationPage);
		final org.eclipse.swt.widgets.List folders = find(export.selectFolderPage.getControl(),
				org.eclipse.swt.widgets.List.class).get(0);
		folders.select(0);
		folders.notifyListeners(SWT.Selection, null);
		// The pages accept the choice: the clash is only caught by performFinish().
		assertTrue(export.canFinish());

		// Both files would be written to /target/model.ecore, one over the other: the export is refused.
		assertFalse(export.performFinish());
		final CDOTransaction reader = export.repositoryLocationPage.getTransaction().getSession().openTransaction();
		// Neither copy is written.
		assertFalse(reader.hasResource("/target/model.ecore"));
		reader.close();
	}

	@Test
	public void wizardsAreOfferedByTheWorkbench() throws Exception {
		// Each id is this prefix followed by the wizard class's simple name; createWizard()
		// instantiates the class through the workbench's registries.
		final String prefix = "fr.brarivan.dsl.viewpoint.collab.ui.wizards.";
		assertTrue(PlatformUI.getWorkbench().getExportWizardRegistry().findWizard(prefix + "ExportModelToRemoteWizard")
				.createWizard() instanceof ExportModelToRemoteWizard);
		assertTrue(PlatformUI.getWorkbench().getExportWizardRegistry().findWizard(
				prefix + "ExportSemanticResourceToRemoteWizard").createWizard() instanceof ExportSemanticResourceToRemoteWizard);
		assertTrue(PlatformUI.getWorkbench().getImportWizardRegistry().findWizard(prefix + "ImportModelFromRemoteWizard")
				.createWizard() instanceof ImportModelFromRemoteWizard);
	}

	@Test
	public void refusedConnectionIsShownAsInvalid() throws Exception {
		final ExportModelToRemoteWizard export = new ExportModelToRemoteWizard();
		// An empty selection is enough to use the location page.
		export.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		create(export);
		final IWizardPage location = export.getPage("locationPage");
		final List<Text> fields = find(location.getControl(), Text.class);
		final Button test = button(location, "&Test connection");
		// The Test connection button is laid out at the start of its cell.
		assertEquals(SWT.BEGINNING, ((GridData) test.getLayoutData()).horizontalAlignment);

		// Nobody listens at that port.
		fields.get(1).setText("2099");
		fields.get(2).setText("nobody");
		press(test);
		assertTrue(shows(location, "Cannot connect to the described Repository."));
		assertFalse(location.isPageComplete());

		// The server answers, without such a repository: its message is shown.
		fields.get(1).setText("2036");
		fields.get(2).setText("missing");
		// Editing a field resets the page's status, so it asks for a new test before the next
		// press.
		assertTrue(shows(location, "Repository connection must be tested."));
		press(test);
		assertTrue(shows(location, "Repository not found: missing"));
		assertFalse(location.isPageComplete());
		// Without a valid connection, neither the page nor the wizard can finish.
		assertFalse(export.canFinish());
	}
}
