/*
 * Tests the Related Files, Generated Files, User Code and Marked Files views against one workspace
 * that is built once before all tests. In that workspace one file carries a user code marker and
 * another is committed as not generated. Tests that need the UI plug-in instance set it by
 * reflection with startPlugin and clear it in a finally block, so later tests find it unset again.
 * Views are opened on the active page and given an input, and their tree is read back once pending
 * display events have run. Related Files results are read through
 * RelatedFilesContentProvider.getResourceLocator(), so they follow the last input given to a
 * Related Files view.
 */
package fr.brarivan.traceability.ui.internal.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.brarivan.traceability.core.utils.Region;
import fr.brarivan.traceability.core.utils.TraceabilityURIUtil;
import fr.brarivan.traceability.phantom.provider.global.ManualPhantomProvider;
import fr.brarivan.traceability.phantom.provider.global.NotGeneratedPhantomProvider;
import fr.brarivan.traceability.phantom.provider.global.PathRegistryPhantomProvider;
import fr.brarivan.traceability.ui.TraceabilityUIPlugin;
import fr.brarivan.traceability.ui.internal.views.actions.ToggleEObjectTraceability;
import fr.brarivan.traceability.ui.internal.views.generatedfiles.GeneratedFilesView;
import fr.brarivan.traceability.ui.internal.views.markedfiles.MarkedFilesView;
import fr.brarivan.traceability.ui.internal.views.relatedfiles.RelatedFilesContentProvider;
import fr.brarivan.traceability.ui.internal.views.relatedfiles.RelatedFilesView;
import fr.brarivan.traceability.ui.internal.views.relatedfiles.RelatedResourcesLocator;
import fr.brarivan.traceability.ui.internal.views.usercode.UserCodeView;
import fr.brarivan.traceability.ui.marker.MarkerDescriptor;
import fr.brarivan.traceability.ui.marker.TraceabilityMarkerUtilities;
import fr.brarivan.traceability.ui.tests.UITestWorkspace;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * What the traceability views show for a traceability project: the files related to a region of a
 * generated file, the files generated from a template or a model element, the files holding user code and
 * the files marked as not generated.
 */
public class TraceabilityViewsContentTest {

	/**
	 * Shared by every test and built once in traceabilityProject; shown() keeps only the tree
	 * items under this workspace's project, so files of other projects never reach the assertions.
	 */
	private static UITestWorkspace workspace;

	/**
	 * Generated-folder file with one user code marker: the User Code view must list it and the
	 * Marked Files view must not.
	 */
	private static IFile userCode;

	/**
	 * Generated-folder file committed to the not generated provider: the Marked Files view must
	 * list it and the User Code view must not.
	 */
	private static IFile marked;

	/**
	 * Runs once before all tests, so the marker and the mark exist before any view under test is
	 * first shown.
	 */
	@BeforeAll
	public static void traceabilityProject() throws Exception {
		workspace = UITestWorkspace.create("views"); //$NON-NLS-1$
		userCode = UITestWorkspace.file(workspace.project, "src-gen/B.java", "class B {}"); //$NON-NLS-1$ //$NON-NLS-2$
		TraceabilityMarkerUtilities.reportUserCode(new MarkerDescriptor(userCode, "user code", 1, 0, 5)); //$NON-NLS-1$
		marked = UITestWorkspace.file(workspace.project, "src-gen/C.java", "class C {}"); //$NON-NLS-1$ //$NON-NLS-2$
		// add alone leaves the file uncommitted; the commit that follows records the mark the
		// Marked Files test expects to find.
		NotGeneratedPhantomProvider notGenerated = new NotGeneratedPhantomProvider();
		notGenerated.add(marked);
		notGenerated.commit();
	}

	/**
	 * Hides the three views that their tests leave open, so later test classes start with them
	 * closed; the Related Files tests hide their own view.
	 */
	@AfterAll
	public static void closeViews() {
		page().hideView(page().findView(UserCodeView.USER_CODE_VIEW_ID));
		page().hideView(page().findView(MarkedFilesView.MARKED_FILES_VIEW_ID));
		page().hideView(page().findView(GeneratedFilesView.GENERATED_FILES_VIEW_ID));
	}

	/**
	 * Sets the plug-in instance and the view's settings section, as the plug-in's start sets them
	 * once the licence is granted; the returned field is set back to null by the caller.
	 */
	private static Field startPlugin() throws Exception {
		Field plugin = TraceabilityUIPlugin.class.getDeclaredField("plugin"); //$NON-NLS-1$
		plugin.setAccessible(true);
		TraceabilityUIPlugin started = new TraceabilityUIPlugin();
		// The settings section is added before the instance is published, so a Related Files view
		// opened afterwards finds it in place.
		started.getDialogSettings().addNewSection("RelatedFiles"); //$NON-NLS-1$
		// The field is static, hence the null receiver; the finally block of each caller puts null
		// back.
		plugin.set(null, started);
		return plugin;
	}

	@Test
	public void relatedFilesViewShowsTheModelAndTemplateOfAGeneratedRegion() throws Exception {
		Field plugin = startPlugin();
		try {
			// A text-region URI of the shared generated file, region 2..4, is the input the view
			// resolves to related files.
			RelatedFilesView view = (RelatedFilesView) page().showView(RelatedFilesView.RELATED_FILES_VIEW_ID);
			// a text selection in the generated file, as the traceability toggle sends it
			view.setInput(TraceabilityURIUtil.encodeAbsolutePath(workspace.generated.getLocation().toString())
					+ "::R::2,4"); //$NON-NLS-1$
			// Keys are the items' data, so the key set can be compared with the locator's result
			// map; only top-level items are read.
			Map<Object, String> shown = new java.util.HashMap<Object, String>();
			for (TreeItem item : view.getCommonViewer().getTree().getItems()) {
				shown.put(item.getData(), item.getText());
			}
			page().hideView(view);
			// Read after the view is hidden: the locator keeps its last results beyond the view's
			// lifetime.
			Map<Object, Set<Object>> related = RelatedFilesContentProvider.getResourceLocator().getResults();
			// The model is related as a whole, by its root fragment "/", while the template is
			// related through the single region 33..43 of its generator mapping.
			assertEquals(Set.of("/"), related.get(workspace.model)); //$NON-NLS-1$
			assertEquals(Set.of(new Region(33, 43)), related.get(workspace.template));
			assertEquals(related.keySet(), shown.keySet());
			assertTrue(shown.get(workspace.template).contains("[33,43]"), shown.toString()); //$NON-NLS-1$
		} finally {
			// Resets the static plug-in field even when an assertion fails, so other tests never
			// see this instance.
			plugin.set(null, null);
		}
	}

	@Test
	public void relatedFilesOfARegionOfAnUnknownFileDropThePreviousOnes() throws Exception {
		Field plugin = startPlugin();
		try {
			RelatedFilesView view = (RelatedFilesView) page().showView(RelatedFilesView.RELATED_FILES_VIEW_ID);
			view.setInput(TraceabilityURIUtil.encodeAbsolutePath(workspace.generated.getLocation().toString())
					+ "::R::2,4"); //$NON-NLS-1$
			// Precondition: the first input did find related files, so an empty map after the
			// second input shows the earlier results were dropped, not merely never found.
			assertTrue(!RelatedFilesContentProvider.getResourceLocator().getResults().isEmpty());
			// a region of a file outside the workspace that is no generator either
			view.setInput("/nowhere/gen.mtl::R::2,4"); //$NON-NLS-1$
			// Read before hiding the view; the expected empty map means the locator cleared the
			// previous file's results instead of keeping them.
			Map<Object, Set<Object>> related = RelatedFilesContentProvider.getResourceLocator().getResults();
			page().hideView(view);
			assertEquals(Map.of(), related);
		} finally {
			plugin.set(null, null);
		}
	}

	@Test
	public void eObjectTraceabilityToggleShowsTheSettingStoredByAnEarlierClick() throws Exception {
		Field plugin = startPlugin();
		try {
			// startPlugin builds a new plug-in with fresh dialog settings, so the toggle of a new
			// view starts unchecked whatever earlier tests did.
			ToggleEObjectTraceability toggle = eObjectToggle();
			assertFalse(toggle.isChecked());
			// the user checks the toggle, then the view is opened again
			toggle.setChecked(true);
			// run stores the checked state; isEObjectTraceabilityEnabled then reports it globally.
			toggle.run();
			assertTrue(ToggleEObjectTraceability.isEObjectTraceabilityEnabled());
			// A second, newly opened view must read the stored setting, so its toggle comes up
			// checked.
			toggle = eObjectToggle();
			assertTrue(toggle.isChecked());
			// Unchecks again so the enabled state read by isEObjectTraceabilityEnabled is false
			// once the test ends.
			toggle.setChecked(false);
			toggle.run();
			assertFalse(ToggleEObjectTraceability.isEObjectTraceabilityEnabled());
		} finally {
			plugin.set(null, null);
		}
	}

	/**
	 * The EObject traceability toggle of a newly opened Related Files view.
	 */
	private static ToggleEObjectTraceability eObjectToggle() throws Exception {
		// Any open view is hidden first, so showView builds a new one whose toolbar reads the
		// stored setting.
		IViewPart shown = page().findView(RelatedFilesView.RELATED_FILES_VIEW_ID);
		if (shown != null) {
			page().hideView(shown);
		}
		RelatedFilesView view = (RelatedFilesView) page().showView(RelatedFilesView.RELATED_FILES_VIEW_ID);
		ToggleEObjectTraceability toggle = null;
		// The last matching toolbar action wins; the result is null when the toolbar holds none.
		for (IContributionItem item : view.getViewSite().getActionBars().getToolBarManager().getItems()) {
			if (item instanceof ActionContributionItem
					&& ((ActionContributionItem) item).getAction() instanceof ToggleEObjectTraceability) {
				toggle = (ToggleEObjectTraceability) ((ActionContributionItem) item).getAction();
			}
		}
		// The view is hidden before returning, yet the caller still runs and checks the returned
		// action.
		page().hideView(view);
		return toggle;
	}

	@Test
	public void relatedFilesOfAModelElementFollowItsOwnManualLinksOnly() throws Exception {
		// Uses its own workspace, so the manual links added here stay out of the shared one.
		UITestWorkspace linked = UITestWorkspace.create("manuallinks"); //$NON-NLS-1$
		IFile notes = UITestWorkspace.file(linked.project, "doc/notes.txt", "0123456789"); //$NON-NLS-1$ //$NON-NLS-2$
		PathRegistryPhantomProvider registry = PathRegistryPhantomProvider.getDefault();
		// The model is only encoded, while the notes file is encoded and also registered as text.
		String modelCode = registry.encode(linked.project,
				TraceabilityURIUtil.encodeAbsolutePath(linked.model.getLocation().toString()));
		String notesCode = registry.encodeAndRegisterAsText(linked.project,
				TraceabilityURIUtil.encodeAbsolutePath(notes.getLocation().toString()));
		ManualPhantomProvider manual = ManualPhantomProvider.getDefault();
		// Resource-level link from the model to the notes file, under which the element-level
		// links below are added.
		manual.addResourceInputResourceOutputMapping(linked.project, modelCode, notesCode);
		String fragment = linked.source.eResource().getURIFragment(linked.source);
		// Links the source element, by its own URI fragment, to region 2..5 of the notes.
		manual.addElementInputElementOutputMapping(linked.project, modelCode, "::U::" + fragment, notesCode, "::R::2,5"); //$NON-NLS-1$ //$NON-NLS-2$
		// another element of the same model, linked to another region
		manual.addElementInputElementOutputMapping(linked.project, modelCode, "::U:://@eClassifiers.0", notesCode, "::R::6,8"); //$NON-NLS-1$ //$NON-NLS-2$

		RelatedResourcesLocator locator = new RelatedResourcesLocator(true);
		// Searching from the source element must return region 2..5 only; the 6..8 link of the
		// other element must not be followed.
		locator.findRelatedResources(linked.source, linked.model, TraceabilityURIUtil.getFullURI(linked.source), false);
		assertEquals(Set.of(new Region(2, 5)), locator.getSelections(notes));
	}

	@Test
	public void generatedFilesOfAModelElementSelectedAlone() throws Exception {
		// A single model element as input.
		GeneratedFilesView view = (GeneratedFilesView) page().showView(GeneratedFilesView.GENERATED_FILES_VIEW_ID);
		view.setInput(workspace.source);
		// shown() walks depth first, so the order is project, then the generated file's folder,
		// then the file itself.
		assertEquals(List.of(workspace.project, workspace.generated.getParent(), workspace.generated), shown(view));
	}

	@Test
	public void generatedFilesOfATemplateAndOfModelElements() throws Exception {
		GeneratedFilesView view = (GeneratedFilesView) page().showView(GeneratedFilesView.GENERATED_FILES_VIEW_ID);
		// A template as input gives the same three elements as a model element does.
		view.setInput(workspace.template);
		assertEquals(List.of(workspace.project, workspace.generated.getParent(), workspace.generated), shown(view));
		// A list holding the element is accepted as well as the element alone.
		view.setInput(List.of(workspace.source));
		assertEquals(List.of(workspace.project, workspace.generated.getParent(), workspace.generated), shown(view));
	}

	@Test
	public void userCodeViewShowsTheFilesHoldingUserCode() throws Exception {
		// Cast to CommonNavigator, the type shown() takes.
		CommonNavigator view = (CommonNavigator) page().showView(UserCodeView.USER_CODE_VIEW_ID);
		List<Object> shown = shown(view);
		assertTrue(shown.contains(userCode), shown.toString());
		// Neither the marked file nor the plain generated file may appear.
		assertTrue(!shown.contains(marked) && !shown.contains(workspace.generated), shown.toString());
	}

	@Test
	public void markedFilesViewShowsTheFilesMarkedAsNotGenerated() throws Exception {
		CommonNavigator view = (CommonNavigator) page().showView(MarkedFilesView.MARKED_FILES_VIEW_ID);
		List<Object> shown = shown(view);
		assertTrue(shown.contains(marked), shown.toString());
		assertTrue(!shown.contains(userCode) && !shown.contains(workspace.generated), shown.toString());
	}

	/**
	 * The elements of the view's tree, expanded, in display order; for the traceability projects only.
	 */
	private static List<Object> shown(CommonNavigator view) {
		// readAndDispatch returns true while it handled an event, so the loop stops once the queue
		// is empty; only refreshes already posted run.
		while (Display.getCurrent().readAndDispatch()) {
			// let pending refreshes run
		}
		TreeViewer viewer = view.getCommonViewer();
		// Children get tree items only once expanded, so collect would miss them without this.
		viewer.expandAll();
		List<Object> elements = new java.util.ArrayList<Object>();
		for (TreeItem item : viewer.getTree().getItems()) {
			// Top-level items of other projects are skipped, since earlier tests leave their own
			// projects in the workspace.
			if (workspace.project.equals(item.getData())) {
				collect(item, elements);
			}
		}
		return elements;
	}

	/**
	 * Pre-order depth-first walk: each item is added before its children, in display order.
	 */
	private static void collect(TreeItem item, List<Object> elements) {
		elements.add(item.getData());
		for (TreeItem child : item.getItems()) {
			collect(child, elements);
		}
	}

	/**
	 * Needs an active window and page, so it must run on the UI thread of a running workbench.
	 */
	private static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}
}
