/*
 * Checks which kind of session the collaborative session factory builds for a representations URI,
 * depending on the collaborative mode preference. Each test gets a fresh, open workspace project
 * named "sessions". tearDown switches the mode off and deletes the project, so a test that turns
 * the mode on does not pass it on to the next test. With the mode on, a workspace URI yields a
 * collaborative session over a collaborative resource and a file is written. A memory URI still
 * gets a collaborative resource and an analysis.
 */
package fr.brarivan.dsl.viewpoint.collab.internal.session.factory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.brarivan.dsl.viewpoint.business.api.session.Session;
import fr.brarivan.dsl.viewpoint.business.api.session.SessionManager;
import fr.brarivan.dsl.viewpoint.business.internal.session.danalysis.DAnalysisSessionImpl;
import fr.brarivan.dsl.viewpoint.collab.CDOViewpointActivator;
import fr.brarivan.dsl.viewpoint.collab.api.preferences.CDOViewpointPreferenceKeys;
import fr.brarivan.dsl.viewpoint.collab.api.remotesession.CollaborativeSession;
import fr.brarivan.dsl.viewpoint.collab.internal.remoteresource.CollaborativeAirDResourceImpl;
import fr.brarivan.dsl.viewpoint.collab.internal.remotesession.CollaborativeDAnalysisSessionImpl;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class CollaborativeSessionFactoryTest {

	private IProject project;

	@BeforeEach
	public void setUp() throws Exception {
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("sessions");
		// IProject.create fails if the project already exists, which is why tearDown force-deletes
		// it.
		project.create(null);
		project.open(null);
	}

	@AfterEach
	public void tearDown() throws Exception {
		setCollaborativeMode(false);
		project.delete(true, null);
	}

	private static void setCollaborativeMode(final boolean on) {
		// The preference is stored as a boolean under the enum constant's name.
		CDOViewpointActivator.getDefault().getPreferenceStore()
				.setValue(CDOViewpointPreferenceKeys.COLLABORATIVE_MODE_ACTIVATED.name(), on);
	}

	@Test
	public void createsThenLoadsACollaborativeSessionWhenTheModeIsOn() throws Exception {
		setCollaborativeMode(true);
		// Points to "sessions/new.aird" in the workspace; the file does not exist yet when
		// getSession is called.
		final URI uri = URI.createPlatformResourceURI(project.getName() + "/new.aird", true);

		// The session manager asks the contributed session factory.
		final Session created = SessionManager.INSTANCE.getSession(uri);
		assertTrue(created instanceof CollaborativeDAnalysisSessionImpl);
		assertTrue(created.getSessionResource() instanceof CollaborativeAirDResourceImpl);
		// Creating the session writes the file, which the second createSession then loads instead
		// of creating.
		assertTrue(project.getFile("new.aird").exists());

		final Session loaded = new CollaborativeSessionFactoryImpl().createSession(uri);
		assertTrue(loaded instanceof CollaborativeDAnalysisSessionImpl);
		assertTrue(loaded.getSessionResource() instanceof CollaborativeAirDResourceImpl);
		// The cast relies on the factory returning a DAnalysisSessionImpl, which the instanceof
		// check above confirms.
		assertNotNull(((DAnalysisSessionImpl) loaded).getAnalysis());
		// The file was written in XMI's default encoding; the loaded resource is forced to UTF-8.
		assertEquals("UTF-8", ((XMLResource) loaded.getSessionResource()).getEncoding());
	}

	@Test
	public void createsAPlainSessionWhenTheModeIsOff() throws Exception {
		// No mode is set here, so the test runs with the mode off, the value tearDown leaves.
		final Session session = new CollaborativeSessionFactoryImpl().createSession(URI.createPlatformResourceURI(
				project.getName() + "/plain.aird", true));
		assertFalse(session instanceof CollaborativeSession);
		assertTrue(session instanceof DAnalysisSessionImpl);
	}

	@Test
	public void keepsAMemorySessionInMemory() throws Exception {
		setCollaborativeMode(true);
		// A memory URI has no workspace file behind it.
		final Session session = new CollaborativeSessionFactoryImpl().createSession(URI.createURI("memory:/m.aird"));
		assertTrue(session.getSessionResource() instanceof CollaborativeAirDResourceImpl);
		assertNotNull(((DAnalysisSessionImpl) session).getAnalysis());
	}
}
