/*
 * Round-trips workspace files through a CDO repository with CDOImportExportManager:
 * importLocalFilesOnRepository writes a representations file and the model it uses into the
 * repository, and exportFilesFromRepository writes them back into workspace projects named by a
 * project map. Each test gets a fresh RepositoryFixture, the registry's manager for its
 * configuration, an open source project and a named but uncreated target project. The checks read
 * the repository from a second session, then reload the written files to see that XMI ids and
 * cross-file references survive. tearDown closes and removes the manager before disposing the
 * fixture, then deletes the projects.
 */
package fr.brarivan.dsl.viewpoint.collab.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.brarivan.dsl.viewpoint.DAnalysis;
import fr.brarivan.dsl.viewpoint.business.api.helper.ViewPointHelper;
import fr.brarivan.dsl.viewpoint.collab.model.xmiids.IdHolder;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.session.CDOSession;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A workspace project (representations file and the model it uses) exported to the repository,
 * then imported back into another project.
 */
public class ImportExportTest {

	private RepositoryFixture fixture;

	private CDORepositoryManager manager;

	private IProject source;

	private IProject target;

	@BeforeEach
	public void setUp() throws Exception {
		// tearDown looks up this same manager again through the registry with the fixture's
		// configuration.
		fixture = new RepositoryFixture("exchange");
		manager = CDORepositoryManagerRegistry.getRepositoryManager(fixture.config());
		source = ResourcesPlugin.getWorkspace().getRoot().getProject("src" + fixture.name);
		source.create(null);
		source.open(null);
		// Left uncreated; only exportFilesFromRepository can make it exist, which is why tearDown
		// checks exists() before deleting it.
		target = ResourcesPlugin.getWorkspace().getRoot().getProject("dst" + fixture.name);
	}

	@AfterEach
	public void tearDown() throws Exception {
		CDORepositoryManagerRegistry.getRepositoryManager(fixture.config()).closeAllActiveTransactions(true);
		CDORepositoryManagerRegistry.removeRepositoryManager(fixture.config());
		fixture.dispose();
		// The source project always exists from setUp, while the target is deleted only when a
		// test created it.
		source.delete(true, null);
		if (target.exists()) {
			target.delete(true, null);
		}
	}

	/** Writes model.ecore and rep.aird (an analysis using the model) in the source project. */
	private URI writeSourceFiles() throws Exception {
		// A single resource set holds both resources, so the analysis can reference the package as
		// an object in model.ecore.
		final ResourceSet resourceSet = new ResourceSetImpl();
		final Resource model = resourceSet.createResource(URI.createPlatformResourceURI(source.getName()
				+ "/model.ecore", true));
		final EPackage ePackage = EcoreFactory.eINSTANCE.createEPackage();
		ePackage.setName("m");
		final EClass eClass = EcoreFactory.eINSTANCE.createEClass();
		eClass.setName("A");
		ePackage.getEClassifiers().add(eClass);
		model.getContents().add(ePackage);
		// The model is saved first and the aird second; the returned URI is the one every test
		// passes to the import.
		model.save(null);
		final URI airdURI = URI.createPlatformResourceURI(source.getName() + "/rep.aird", true);
		final Resource aird = resourceSet.createResource(airdURI);
		final DAnalysis analysis = ViewPointHelper.createDAnalysis();
		analysis.getModels().add(ePackage);
		aird.getContents().add(analysis);
		aird.save(null);
		return airdURI;
	}

	/**
	 * Reads the id its XMLResource keeps for the object; the cast requires an XML resource, and
	 * getID answers null when no id was assigned.
	 */
	private static String xmiId(final EObject object) {
		return ((XMLResource) object.eResource()).getID(object);
	}

	@Test
	public void exportsAProjectToTheRepositoryAndImportsItIntoAnotherProject() throws Exception {
		final URI airdURI = writeSourceFiles();
		// A fresh resource set loads the saved file, so the id read is the one on disk rather than
		// one held only in memory.
		final DAnalysis original = (DAnalysis) new ResourceSetImpl().getResource(airdURI, true).getContents().get(0);
		final String analysisId = xmiId(original);
		assertNotNull(analysisId);

		// The false argument forbids overwriting existing repository resources, as
		// refusesToOverwriteRepositoryResourcesUnlessAsked shows; the result is the set of error
		// messages, empty on success.
		final Set<String> exportErrors = CDOImportExportManager.importLocalFilesOnRepository(
				Collections.singleton(airdURI), manager, false, new NullProgressMonitor());
		assertTrue(exportErrors.isEmpty(), exportErrors.toString());

		// Another client sees the representations file, the model it uses and the ids kept aside.
		final CDOSession other = fixture.openSession();
		final CDOTransaction otherTransaction = other.openTransaction();
		// Repository paths mirror workspace paths: "/" followed by the project name and the file
		// name.
		final String root = "/" + source.getName();
		final CDOResource remoteAird = otherTransaction.getResource(root + "/rep.aird");
		final DAnalysis remoteAnalysis = (DAnalysis) remoteAird.getContents().get(0);
		assertEquals("A", ((EPackage) remoteAnalysis.getModels().get(0)).getEClassifiers().get(0).getName());
		assertEquals(root + "/model.ecore", ((CDOResource) remoteAnalysis.getModels().get(0).eResource()).getPath());
		// The companion resource "rep.aird.xmiids" holds an IdHolder pairing the original XMI id
		// with the analysis object stored in the repository.
		final IdHolder idHolder = (IdHolder) otherTransaction.getResource(root + "/rep.aird.xmiids").getContents()
				.get(0);
		assertEquals(analysisId, idHolder.getId());
		assertSame(remoteAnalysis, idHolder.getEObject());
		// The URI is kept before closing the session, because it is what exportFilesFromRepository
		// takes as input.
		final URI remoteURI = remoteAird.getURI();
		other.close();

		// Files under the source project name are written to the target project.
		final Map<String, String> projects = new HashMap<String, String>();
		projects.put(source.getName(), target.getName());
		final Set<String> importErrors = CDOImportExportManager.exportFilesFromRepository(
				Collections.singleton(remoteURI), manager, true, projects, new NullProgressMonitor());
		assertTrue(importErrors.isEmpty(), importErrors.toString());

		final Resource imported = new ResourceSetImpl().getResource(
				URI.createPlatformResourceURI(target.getName() + "/rep.aird", true), true);
		final DAnalysis importedAnalysis = (DAnalysis) imported.getContents().get(0);
		// The written file keeps the original XMI id, and its model reference resolves (not a
		// proxy) into the target project's model.ecore, so references are rewritten through the
		// project map.
		assertEquals(analysisId, xmiId(importedAnalysis));
		final EObject importedModel = importedAnalysis.getModels().get(0);
		assertFalse(importedModel.eIsProxy());
		assertEquals(URI.createPlatformResourceURI(target.getName() + "/model.ecore", true), importedModel
				.eResource().getURI());
	}

	@Test
	public void exportsAReferencedModelOfAnotherProjectIntoItsOwnProject() throws Exception {
		// The library project holds the model and is created here; libraryCopy is only named, like
		// the target in setUp.
		final IProject library = ResourcesPlugin.getWorkspace().getRoot().getProject("lib" + fixture.name);
		final IProject libraryCopy = ResourcesPlugin.getWorkspace().getRoot().getProject("libcopy" + fixture.name);
		library.create(null);
		library.open(null);
		try {
			// rep.aird of the source project uses the model of the library project.
			final ResourceSet resourceSet = new ResourceSetImpl();
			final Resource model = resourceSet.createResource(URI.createPlatformResourceURI(library.getName()
					+ "/model.ecore", true));
			final EPackage ePackage = EcoreFactory.eINSTANCE.createEPackage();
			ePackage.setName("m");
			model.getContents().add(ePackage);
			model.save(null);
			final URI airdURI = URI.createPlatformResourceURI(source.getName() + "/rep.aird", true);
			final Resource aird = resourceSet.createResource(airdURI);
			final DAnalysis analysis = ViewPointHelper.createDAnalysis();
			analysis.getModels().add(ePackage);
			aird.getContents().add(analysis);
			aird.save(null);
			assertTrue(CDOImportExportManager.importLocalFilesOnRepository(Collections.singleton(airdURI), manager,
					false, new NullProgressMonitor()).isEmpty());
			// A second session finds the repository URI of the representations file, as in the
			// first test.
			final CDOSession other = fixture.openSession();
			final URI remoteURI = other.openTransaction().getResource("/" + source.getName() + "/rep.aird").getURI();
			other.close();

			final Map<String, String> projects = new HashMap<String, String>();
			projects.put(source.getName(), target.getName());
			// A second entry sends the library's model into libraryCopy, where the test then
			// expects model.ecore.
			projects.put(library.getName(), libraryCopy.getName());
			final Set<String> errors = CDOImportExportManager.exportFilesFromRepository(
					Collections.singleton(remoteURI), manager, true, projects, new NullProgressMonitor());

			assertTrue(errors.isEmpty(), errors.toString());
			assertTrue(libraryCopy.getFile("model.ecore").exists());
		} finally {
			library.delete(true, null);
			if (libraryCopy.exists()) {
				libraryCopy.delete(true, null);
			}
		}
	}

	@Test
	public void refusesToOverwriteRepositoryResourcesUnlessAsked() throws Exception {
		final URI airdURI = writeSourceFiles();
		// The result is not checked; this call only puts the files in the repository.
		CDOImportExportManager.importLocalFilesOnRepository(Collections.singleton(airdURI), manager, false,
				new NullProgressMonitor());

		// With overwrite false the same files are refused with IllegalStateException; with true
		// they replace the stored ones and no errors are reported.
		assertThrows(IllegalStateException.class, () -> CDOImportExportManager.importLocalFilesOnRepository(
				Collections.singleton(airdURI), manager, false, new NullProgressMonitor()));
		assertTrue(CDOImportExportManager.importLocalFilesOnRepository(Collections.singleton(airdURI), manager,
				true, new NullProgressMonitor()).isEmpty());
	}
}
