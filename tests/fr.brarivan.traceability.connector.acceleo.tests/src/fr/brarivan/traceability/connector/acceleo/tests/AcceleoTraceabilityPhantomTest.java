package fr.brarivan.traceability.connector.acceleo.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import fr.brarivan.traceability.connector.acceleo.TraceabilityAcceleoGenerator;
import fr.brarivan.traceability.connector.acceleo.internal.phantom.AcceleoTraceabilityPhantom;
import fr.brarivan.traceability.phantom.provider.atomic.TraceabilityPhantomProvider;
import fr.brarivan.traceability.ui.marker.TraceabilityMarkerUtilities;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.common.util.BasicMonitor;
import org.junit.jupiter.api.Test;

/**
 * The check of a generated file against its phantom: differences outside the user code areas are
 * reported, user code areas get their markers.
 */
public class AcceleoTraceabilityPhantomTest extends PhantomContributions {

	/** A file with user code areas (one name twice, one not closed) and "@generated not" parts. */
	static final String SCAN = "// Start of user code a\nx\n// End of user code\n" //$NON-NLS-1$
			+ "// Start of user code a\ny\n// End of user code\n" //$NON-NLS-1$
			+ "class A {\n\t/** @generated not */\n\tint x;\n\t/** @generated not */\n\tvoid f() {\n" //$NON-NLS-1$
			+ "// Start of user code b\n"; //$NON-NLS-1$

	/** A last field whose "@generated not" part ends at its ';' with no '{' after it. */
	static final String FIELD = "class B {\n\t/** @generated not */\n\tint y;\n}\n"; //$NON-NLS-1$

	static final String SCAN_MODULE = "[module scan('http://www.eclipse.org/emf/2002/Ecore')/]\n" //$NON-NLS-1$
			+ "[template public generateScan(p : EPackage)]\n" //$NON-NLS-1$
			+ "[file ('Scan.java', false)]\n" + SCAN + "[/file]\n" //$NON-NLS-1$ //$NON-NLS-2$
			+ "[file ('Field.java', false)]\n" + FIELD + "[/file]\n" //$NON-NLS-1$ //$NON-NLS-2$
			+ "[/template]\n"; //$NON-NLS-1$

	private static AcceleoTraceabilityPhantom check(IFile file) throws CoreException {
		AcceleoTraceabilityPhantom phantom = (AcceleoTraceabilityPhantom)TraceabilityPhantomProvider.getDefault()
				.getPhantom(file);
		phantom.checkUserCode(file, true, new NullProgressMonitor());
		return phantom;
	}

	@Test
	public void handEditedOutputGetsItsDifferenceReported() throws Exception {
		TestWorkspace workspace = TestWorkspace.create("edited", TestWorkspace.MODULE); //$NON-NLS-1$
		IFolder target = TraceabilityAcceleoGeneratorTest.generate(workspace, "launch-edited"); //$NON-NLS-1$
		IFile customer = target.getFile("Customer.java"); //$NON-NLS-1$
		// a method in the user code area, and a generated name changed
		String edited = TraceabilityAcceleoGeneratorTest.CUSTOMER.replace("methods\n", "methods\n\tvoid m() {}\n") //$NON-NLS-1$ //$NON-NLS-2$
				.replace("email", "mail"); //$NON-NLS-1$ //$NON-NLS-2$
		customer.setContents(new ByteArrayInputStream(edited.getBytes(StandardCharsets.UTF_8)), true, false, null);

		check(customer);

		IMarker[] problems = customer.findMarkers(TraceabilityMarkerUtilities.TRACEABILITY_PROBLEM_MARKER_ID, false,
				IResource.DEPTH_ZERO);
		assertEquals(1, problems.length);
		int start = edited.indexOf("mail;"); //$NON-NLS-1$
		assertEquals(start, problems[0].getAttribute(IMarker.CHAR_START, -1));
		assertEquals(start + "mail".length(), problems[0].getAttribute(IMarker.CHAR_END, -1)); //$NON-NLS-1$
		// the generated text and the text found in the file
		assertEquals("email", problems[0].getAttribute(TraceabilityMarkerUtilities.MARKER_ATTRIBUTE_INITIAL_TEXT, "") //$NON-NLS-1$ //$NON-NLS-2$
				.trim());
		assertEquals("mail", problems[0].getAttribute(TraceabilityMarkerUtilities.MARKER_ATTRIBUTE_NEW_TEXT, "") //$NON-NLS-1$ //$NON-NLS-2$
				.trim());
	}

	@Test
	public void userCodeScansMarkEachAreaAndEndWhenATagOrBraceIsMissing() throws Exception {
		TestWorkspace workspace = TestWorkspace.create("scanned", SCAN_MODULE); //$NON-NLS-1$
		IFolder target = workspace.project.getFolder("src-gen"); //$NON-NLS-1$
		TestGenerator delegate = workspace.generator("generateScan"); //$NON-NLS-1$
		delegate.initialize(workspace.model, target.getLocation().toFile(), Collections.emptyList());
		new TraceabilityAcceleoGenerator(delegate, "launch-scan").doGenerate(new BasicMonitor()); //$NON-NLS-1$
		final IFile scan = target.getFile("Scan.java"); //$NON-NLS-1$
		final IFile field = target.getFile("Field.java"); //$NON-NLS-1$

		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
			check(scan);
			check(field);
		});

		// area a, the first "@generated not" to its ';', the second one (its brace never closes)
		assertEquals(List.of(SCAN.indexOf("Start"), SCAN.indexOf("End"), SCAN.indexOf("@generated"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				SCAN.indexOf(";"), SCAN.lastIndexOf("@generated")), //$NON-NLS-1$ //$NON-NLS-2$
				starts(scan, TraceabilityMarkerUtilities.TRACEABILITY_USER_MARKER_ID));
		assertEquals(List.of(FIELD.indexOf("@generated"), FIELD.indexOf(";")), //$NON-NLS-1$ //$NON-NLS-2$
				starts(field, TraceabilityMarkerUtilities.TRACEABILITY_USER_MARKER_ID));
		// the second area a: both its tags are reported, each with its own region
		List<IMarker> duplicated = new ArrayList<IMarker>();
		for (IMarker marker : scan.findMarkers(TraceabilityMarkerUtilities.TRACEABILITY_PROBLEM_MARKER_ID, false,
				IResource.DEPTH_ZERO)) {
			if ("Duplicated user code tag".equals(marker.getAttribute(IMarker.MESSAGE, ""))) { //$NON-NLS-1$ //$NON-NLS-2$
				duplicated.add(marker);
			}
		}
		assertEquals(2, duplicated.size());
		for (IMarker marker : duplicated) {
			assertEquals(marker.getAttribute(IMarker.CHAR_START, -1), marker.getAttribute("rawDiffBegin", -2)); //$NON-NLS-1$
		}
	}

	private static List<Integer> starts(IFile file, String type) throws CoreException {
		List<Integer> starts = new ArrayList<Integer>();
		for (IMarker marker : file.findMarkers(type, false, IResource.DEPTH_ZERO)) {
			starts.add(marker.getAttribute(IMarker.CHAR_START, -1));
		}
		Collections.sort(starts);
		return starts;
	}
}
