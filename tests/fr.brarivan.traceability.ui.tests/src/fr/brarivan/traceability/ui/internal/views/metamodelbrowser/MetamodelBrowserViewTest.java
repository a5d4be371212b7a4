/*
 * Tests the metamodel browser view on an in-memory Ecore package: a class of the package is
 * selected, and the view lists instances of its classifier or labels the class with an instance
 * count. The view's private viewers and range text are reached by reflection through field(). The
 * instance list is filled asynchronously, so instances() runs display events until the list has
 * the expected size or ten seconds pass. Each test hides the view in a finally block.
 */
package fr.brarivan.traceability.ui.internal.views.metamodelbrowser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/**
 * The metamodel browser lists the instances of the selected object's classifier found in its
 * model, within the range typed below the trees.
 */
public class MetamodelBrowserViewTest {

	@Test
	public void instancesOfTheClassifierWithinTheRange() throws Exception {
		// The package goes into this unsaved resource, so every class gets an eResource for the
		// view to search.
		Resource resource = new ResourceImpl(URI.createURI("memory:/browsed.ecore")); //$NON-NLS-1$
		EPackage model = EcoreFactory.eINSTANCE.createEPackage();
		resource.getContents().add(model);
		List<EClass> classes = new ArrayList<EClass>();
		// Five classes C0..C4; the list keeps the model's order, which the range assertions rely
		// on.
		for (int i = 0; i < 5; i++) {
			EClass eClass = EcoreFactory.eINSTANCE.createEClass();
			eClass.setName("C" + i); //$NON-NLS-1$
			model.getEClassifiers().add(eClass);
			classes.add(eClass);
		}

		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		MetamodelBrowserView view = (MetamodelBrowserView) page.showView(MetamodelBrowserView.METAMODEL_BROWSER_VIEW_ID);
		try {
			// Selecting C2 picks EClass as the classifier, so the instances are every EClass of
			// the package.
			view.setInput(List.of(classes.get(2)));
			// default range 0..100: every EClass of the model
			assertEquals(classes, instances(view, 5));

			// Both ends are included: "1..3" gives indices 1, 2 and 3, that is subList(1, 4) = C1,
			// C2, C3.
			range(view, "1..3"); //$NON-NLS-1$
			assertEquals(classes.subList(1, 4), instances(view, 3));
			// a range inside the last one narrows the list already shown
			range(view, "2..3"); //$NON-NLS-1$
			assertEquals(classes.subList(2, 4), instances(view, 2));
			// A range past the end is clipped: "4..9" over five classes leaves only index 4, C4.
			range(view, "4..9"); //$NON-NLS-1$
			assertEquals(classes.subList(4, 5), instances(view, 1));
		} finally {
			page.hideView(view);
		}
	}

	@Test
	public void classLabelsCountTheInstancesOfTheModelAsItIsNow() throws Exception {
		Resource resource = new ResourceImpl(URI.createURI("memory:/counted.ecore")); //$NON-NLS-1$
		EPackage model = EcoreFactory.eINSTANCE.createEPackage();
		resource.getContents().add(model);
		// One EClass, so the first label counts one instance.
		EClass first = EcoreFactory.eINSTANCE.createEClass();
		model.getEClassifiers().add(first);

		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		MetamodelBrowserView view = (MetamodelBrowserView) page.showView(MetamodelBrowserView.METAMODEL_BROWSER_VIEW_ID);
		try {
			TreeViewer metamodelViewer = (TreeViewer) field(view, "metamodelViewer"); //$NON-NLS-1$
			view.setInput(List.of(first));
			// The selected metamodel item reads classifier name, instance count in parentheses,
			// then the supertype after the arrow.
			assertEquals("EClass (1) -> EClassifier", metamodelViewer.getTree().getSelection()[0].getText()); //$NON-NLS-1$
			// the user adds a class, then selects the model again
			model.getEClassifiers().add(EcoreFactory.eINSTANCE.createEClass());
			// The same selection set again must recount: the label follows the model as it is at
			// this call, now 2.
			view.setInput(List.of(first));
			assertEquals("EClass (2) -> EClassifier", metamodelViewer.getTree().getSelection()[0].getText()); //$NON-NLS-1$
		} finally {
			page.hideView(view);
		}
	}

	/**
	 * Setting the text reproduces the user's typing; instances() then waits for the list to
	 * follow.
	 */
	private static void range(MetamodelBrowserView view, String range) throws Exception {
		((Text) field(view, "rangeText")).setText(range); //$NON-NLS-1$
	}

	/**
	 * The instance list once the updater thread has set the expected number of instances.
	 */
	private static List<?> instances(MetamodelBrowserView view, int expectedSize) throws Exception {
		TreeViewer instanceViewer = (TreeViewer) field(view, "instanceViewer"); //$NON-NLS-1$
		// Ten-second deadline; the loop also ends as soon as the viewer input is a List of the
		// expected size.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end && !(instanceViewer.getInput() instanceof List<?>
				&& ((List<?>) instanceViewer.getInput()).size() == expectedSize)) {
			// Runs pending display events, sleeping 20 ms only when none are pending.
			if (!Display.getCurrent().readAndDispatch()) {
				Thread.sleep(20);
			}
		}
		// On timeout the current input is still returned, so the caller's equality assertion
		// reports the mismatch; the copy keeps later viewer updates out of the compared list.
		return new ArrayList<Object>((List<?>) instanceViewer.getInput());
	}

	/**
	 * Reads a declared field of MetamodelBrowserView itself, private fields included.
	 */
	private static Object field(MetamodelBrowserView view, String name) throws Exception {
		Field field = MetamodelBrowserView.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(view);
	}
}
