/*
 * Checks the lightweight decorator registered in the workbench under its id. A file problem gives
 * the problem overlay to the file's folder and project too. A resource holding only a sync
 * problem, reported with its last flag false, gets the ignored overlay. The workspace root and
 * files of a project without the traceability nature get none. A second test checks that asking
 * the image registry for an icon absent from the bundle still yields a live image. The overlays
 * helper drives decorate with a recording IDecoration and returns the overlays in the order added.
 */
package fr.brarivan.traceability.ui.internal.decorator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.brarivan.traceability.ui.internal.util.TraceabilityImageRegistry;
import fr.brarivan.traceability.ui.marker.MarkerDescriptor;
import fr.brarivan.traceability.ui.marker.TraceabilityMarkerUtilities;
import fr.brarivan.traceability.ui.tests.UITestWorkspace;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.IDecorationContext;
import org.eclipse.jface.viewers.DecorationContext;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/**
 * The resource decorator of plugin.xml puts the problem overlay on a resource holding a
 * traceability problem, and the ignored-problem overlay when it only holds ignored ones.
 */
public class TraceabilityLabelDecoratorTest {

	private static final ImageDescriptor PROBLEM = TraceabilityImageRegistry
			.getImageDescriptor("/images/icons/problemMarkerDecoration.gif"); //$NON-NLS-1$

	private static final ImageDescriptor IGNORED = TraceabilityImageRegistry
			.getImageDescriptor("/images/icons/ignoredproblemMarkerDecoration.gif"); //$NON-NLS-1$

	@Test
	public void problemsBelowAResourceGiveItsOverlay() throws Exception {
		IProject project = UITestWorkspace.project("decorated"); //$NON-NLS-1$
		IFile problem = UITestWorkspace.file(project, "src-gen/A.java", "class A {}"); //$NON-NLS-1$ //$NON-NLS-2$
		IFile ignored = UITestWorkspace.file(project, "other/B.java", "class B {}"); //$NON-NLS-1$ //$NON-NLS-2$
		TraceabilityMarkerUtilities.reportFileProblem(new MarkerDescriptor(problem, "problem", 1)); //$NON-NLS-1$
		TraceabilityMarkerUtilities.reportSyncProblem(new MarkerDescriptor(ignored, "ignored", 1), //$NON-NLS-1$
				new fr.brarivan.traceability.core.utils.Region(0, 0), "", "", "", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		ILightweightLabelDecorator decorator = PlatformUI.getWorkbench().getDecoratorManager()
				.getLightweightLabelDecorator("fr.brarivan.traceability.ui.decorator"); //$NON-NLS-1$
		assertTrue(decorator instanceof TraceabilityLabelDecorator);

		// The folder and project receive no marker of their own; they get the overlay from the
		// problem below them, while the root gets nothing.
		assertEquals(List.of(PROBLEM), overlays(decorator, problem.getParent()));
		assertEquals(List.of(PROBLEM), overlays(decorator, project));
		assertEquals(List.of(IGNORED), overlays(decorator, ignored));
		assertEquals(List.of(), overlays(decorator, ResourcesPlugin.getWorkspace().getRoot()));

		// outside traceability projects nothing is decorated
		IProject plain = ResourcesPlugin.getWorkspace().getRoot().getProject("plainDecorated"); //$NON-NLS-1$
		// The plain project is reused when it already exists and is never given the traceability
		// nature.
		if (!plain.exists()) {
			plain.create(null);
		}
		plain.open(null);
		IFile plainFile = plain.getFile("C.java"); //$NON-NLS-1$
		plainFile.create(new java.io.ByteArrayInputStream(new byte[0]), true, null);
		// This is the same kind of marker as on A.java, so a missing overlay here can only come
		// from the project's nature.
		TraceabilityMarkerUtilities.reportFileProblem(new MarkerDescriptor(plainFile, "problem", 1)); //$NON-NLS-1$
		assertEquals(List.of(), overlays(decorator, plainFile));
	}

	@Test
	public void iconMissingFromTheBundleFallsBackToTheMissingImage() {
		org.eclipse.swt.graphics.Image image = TraceabilityImageRegistry.INSTANCE.getImage("images/icons/missing.gif"); //$NON-NLS-1$
		// The registry must fall back to a substitute image rather than return null or a disposed
		// one when the path is missing.
		assertTrue(image != null && !image.isDisposed());
	}

	/**
	 * The overlays the decorator adds to the element.
	 */
	private static List<ImageDescriptor> overlays(ILightweightLabelDecorator decorator, Object element) {
		final List<ImageDescriptor> overlays = new ArrayList<ImageDescriptor>();
		decorator.decorate(element, new IDecoration() {
			public void addOverlay(ImageDescriptor overlay) {
				// The one-argument form forwards TOP_RIGHT, so a decorator calling it would fail
				// the BOTTOM_LEFT check: the test requires the explicit quadrant.
				addOverlay(overlay, IDecoration.TOP_RIGHT);
			}

			public void addOverlay(ImageDescriptor overlay, int quadrant) {
				assertEquals(IDecoration.BOTTOM_LEFT, quadrant);
				// the placeholder icons are real images of the bundle
				assertTrue(overlay.getImageData(100) != null);
				overlays.add(overlay);
			}

			// Prefixes, suffixes, colours and fonts are dropped, so only overlays are recorded.
			public void addPrefix(String prefix) {
			}

			public void addSuffix(String suffix) {
			}

			public void setForegroundColor(org.eclipse.swt.graphics.Color color) {
			}

			public void setBackgroundColor(org.eclipse.swt.graphics.Color color) {
			}

			public void setFont(org.eclipse.swt.graphics.Font font) {
			}

			public IDecorationContext getDecorationContext() {
				return DecorationContext.DEFAULT_CONTEXT;
			}
		});
		return overlays;
	}
}
