package fr.brarivan.dsl.designer.ui.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.brarivan.dsl.viewpoint.DAnalysis;
import fr.brarivan.dsl.viewpoint.DDiagram;
import fr.brarivan.dsl.viewpoint.DNode;
import fr.brarivan.dsl.viewpoint.DRepresentationContainer;
import fr.brarivan.dsl.viewpoint.ViewpointFactory;
import fr.brarivan.dsl.viewpoint.business.api.helper.ViewPointHelper;
import fr.brarivan.dsl.viewpoint.business.api.session.Session;
import fr.brarivan.dsl.viewpoint.business.api.session.SessionManager;
import fr.brarivan.dsl.viewpoint.ui.business.api.session.SessionEditorInput;

import java.util.Collections;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EObjectValidator;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A session on a project's model, with two representation editors open: one showing class A, one
 * (active) showing class B.
 */
public class TraceabilityViewpointResourcesHandlerTest {

	private static final String EDITOR_ID = "fr.brarivan.dsl.designer.ui.tests.representationEditor";

	private IProject project;

	private Session session;

	private IWorkbenchPage page;

	private IEditorPart editorOfA;

	private IEditorPart editorOfB;

	@BeforeEach
	public void setUp() throws Exception {
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("traced");
		project.create(null);
		project.open(null);

		final ResourceSet resourceSet = new ResourceSetImpl();
		final Resource model = resourceSet.createResource(URI.createPlatformResourceURI("traced/model.ecore", true));
		final EPackage ePackage = EcoreFactory.eINSTANCE.createEPackage();
		ePackage.setName("traced");
		model.getContents().add(ePackage);
		final Resource representations = resourceSet.createResource(URI.createPlatformResourceURI(
				"traced/representations.aird", true));
		final DAnalysis analysis = ViewPointHelper.createDAnalysis();
		analysis.getModels().add(ePackage);
		final DRepresentationContainer view = ViewpointFactory.eINSTANCE.createDRepresentationContainer();
		analysis.getOwnedViews().add(view);
		representations.getContents().add(analysis);
		for (final String name : new String[] { "A", "B" }) {
			final EClass eClass = EcoreFactory.eINSTANCE.createEClass();
			eClass.setName(name);
			ePackage.getEClassifiers().add(eClass);
			final DDiagram diagram = ViewpointFactory.eINSTANCE.createDDiagram();
			diagram.setName(name);
			diagram.setTarget(ePackage);
			final DNode node = ViewpointFactory.eINSTANCE.createDNode();
			node.setTarget(eClass);
			diagram.getOwnedDiagramElements().add(node);
			view.getOwnedRepresentations().add(diagram);
		}
		model.save(Collections.emptyMap());
		representations.save(Collections.emptyMap());

		session = SessionManager.INSTANCE.getSession(representations.getURI());
		session.open(new NullProgressMonitor());
		page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		editorOfA = openEditorOf(representations.getURI(), 0);
		editorOfB = openEditorOf(representations.getURI(), 1);
	}

	private IEditorPart openEditorOf(final URI representationsURI, final int index) throws Exception {
		final DAnalysis analysis = (DAnalysis) session.getSessionResource().getContents().get(0);
		final DDiagram diagram = (DDiagram) analysis.getOwnedViews().get(0).getOwnedRepresentations().get(index);
		final URI uri = representationsURI.appendFragment(diagram.eResource().getURIFragment(diagram));
		return page.openEditor(new SessionEditorInput(uri, diagram.getName(), session), EDITOR_ID);
	}

	@AfterEach
	public void tearDown() throws Exception {
		page.closeAllEditors(false);
		session.close(new NullProgressMonitor());
		project.delete(true, null);
	}

	private URI uriOf(final String className) {
		return URI.createPlatformResourceURI("traced/model.ecore", true).appendFragment("//" + className);
	}

	@Test
	public void elementOfAnOpenSessionIsRevealedInItsRepresentationEditor() throws Exception {
		final IFile modelFile = project.getFile("model.ecore");
		assertSame(editorOfB, page.getActiveEditor());

		assertTrue(new TraceabilityViewpointResourcesHandler().openAndReveal(modelFile, uriOf("A")));

		// The navigation marker names the element; the provider activated the editor showing it.
		final IMarker[] markers = modelFile.findMarkers(EObjectValidator.MARKER, false, IResource.DEPTH_ZERO);
		assertEquals(1, markers.length);
		assertEquals(uriOf("A").toString(), markers[0].getAttribute("uri"));
		assertSame(editorOfA, page.getActiveEditor());
	}

	@Test
	public void elementNoSessionHoldsIsNotRevealed() throws Exception {
		final IFile otherFile = project.getFile("other.ecore");
		otherFile.create(new java.io.ByteArrayInputStream(new byte[0]), true, null);
		final URI otherURI = URI.createPlatformResourceURI("traced/other.ecore", true).appendFragment("//A");

		assertFalse(new TraceabilityViewpointResourcesHandler().openAndReveal(otherFile, otherURI));
		assertEquals(0, otherFile.findMarkers(null, true, IResource.DEPTH_ZERO).length);
		assertSame(editorOfB, page.getActiveEditor());
	}

	@Test
	public void handlerIsContributedToTheTraceabilityResourcesHandlers() throws Exception {
		for (final IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(
				"fr.brarivan.traceability.ui.resources.handler")) {
			if (DesignerUIPlugin.PLUGIN_ID.equals(element.getContributor().getName())) {
				assertTrue(element.createExecutableExtension("class") instanceof TraceabilityViewpointResourcesHandler);
				return;
			}
		}
		throw new AssertionError("no resources handler contributed by " + DesignerUIPlugin.PLUGIN_ID);
	}
}
