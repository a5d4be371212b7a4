package fr.brarivan.traceability.connector.acceleo.internal.phantom;

import fr.brarivan.traceability.connector.acceleo.internal.TraceabilityConnectorAcceleo;
import fr.brarivan.traceability.connector.acceleo.internal.TraceabilityConnectorAcceleoMessages;
import fr.brarivan.traceability.core.resources.ResourcesUtil;
import fr.brarivan.traceability.core.utils.Region;
import fr.brarivan.traceability.core.utils.TraceabilityURIUtil;
import fr.brarivan.traceability.phantom.connector.ITraceabilityElement;
import fr.brarivan.traceability.phantom.connector.generation.AbstractGenerationPhantom;
import fr.brarivan.traceability.phantom.provider.global.PathRegistryPhantomProvider;
import fr.brarivan.traceability.ui.marker.MarkerDescriptor;
import fr.brarivan.traceability.ui.marker.TraceabilityMarkerUtilities;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.acceleo.engine.AcceleoEngineMessages;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.codegen.merge.java.JControlModel;
import org.eclipse.emf.codegen.merge.java.JMerger;
import org.eclipse.emf.codegen.merge.java.facade.ast.ASTFacadeHelper;
import org.eclipse.emf.common.EMFPlugin;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.common.util.WrappedException;

/**
 * This phantom is the pre-synchronization element of an Acceleo generated file. It keeps
 * references from generated file regions to their generator regions and to the input model
 * objects.
 * 
 */
@SuppressWarnings("restriction")
public class AcceleoTraceabilityPhantom extends AbstractGenerationPhantom {
	/** Marker @generated of the JMerge file into emf-merge.xml. */
	private static final String JMERGE_TAG = "@generated"; //$NON-NLS-1$

	/** Message key for the beginning of a user code. */
	private static final transient String START_OF_USER_CODE = "AcceleoSyncPhantom.BeginUserCode"; //$NON-NLS-1$

	/** Message key for the ending of a user code. */
	private static final transient String END_OF_USER_CODE = "AcceleoSyncPhantom.EndUserCode"; //$NON-NLS-1$

	private static final long serialVersionUID = -7076536569524343095L;

	/**
	 * {@inheritDoc}
	 * 
	 */
	public void setPhantomContent(final ITraceabilityElement element) {
		if (element instanceof AcceleoTraceabilityElement) {
			final AcceleoTraceabilityElement me = (AcceleoTraceabilityElement)element;
			registerTargetFolderMapping();

			encodedGeneratedFilePath = me.getEncodedGeneratedFilePath();
			generatedFileContent = me.getContent();
			metatypes = me.getMetatypes();
			metatype2region = me.getMetatype2region();
			eObjectUriFragments2region = me.getInOutMapping();
			generatorURIFragment2region = me.getGeneratorOutMapping();
			inputs = me.getModels();
			generators = me.getGenerators();
			final IFile file = getOutputFile();
			if (null != file) {
				registerGeneratorOutputMapping(file);
				registerInputOutputMapping(file);
				registerMetatypesMapping(file);
			} else {
				TraceabilityConnectorAcceleo.log(TraceabilityConnectorAcceleoMessages.getString(
						"AcceleoSyncPhantom.InternalIssue", projectRelativePath), true); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Adds the given phantom content to the current phantom.
	 * 
	 * @param phantomElement
	 *            the phantom that will be added to the current phantom.
	 */
	public void addPhantomContent(final ITraceabilityElement phantomElement) {
		if (phantomElement instanceof AcceleoTraceabilityElement) {
			final AcceleoTraceabilityElement phantom = (AcceleoTraceabilityElement)phantomElement;
			
			generatedFileContent = phantom.getContent();
			metatypes.addAll(phantom.getMetatypes());
			metatype2region.putAll(phantom.getMetatype2region());
			eObjectUriFragments2region.putAll(phantom.getInOutMapping());
			generatorURIFragment2region.putAll(phantom.getGeneratorOutMapping());
			inputs.addAll(phantom.getModels());
			generators.addAll(phantom.getGenerators());
			
			final IFile file = getOutputFile();
			if (null != file) {
				registerGeneratorOutputMapping(file);
				registerInputOutputMapping(file);
				registerMetatypesMapping(file);
			} else {
				TraceabilityConnectorAcceleo.log(TraceabilityConnectorAcceleoMessages.getString(
						"AcceleoSyncPhantom.InternalIssue", projectRelativePath), true); //$NON-NLS-1$
			}
		}
	}

	public void checkUserCode(final IFile file, boolean generated,
			final IProgressMonitor monitor) throws CoreException {
		monitor.subTask(TraceabilityConnectorAcceleoMessages.getString(
				"AcceleoTraceabilityPhantom.CheckingUserCode", file.getName())); //$NON-NLS-1$

		computeUserCodeMarker(file, generated, monitor);

		computeSyncError(file, generated, monitor);

	}

	/**
	 * Compute synchronization errors by comparing the differences of the file with its phantom.
	 * 
	 * @param file
	 *            the file.
	 * @param generated
	 *            true if the file is a generated file
	 * @param monitor
	 *            the progress monitor.
	 */
	private void computeSyncError(final IFile file, boolean generated,
			final IProgressMonitor monitor) {
		final Merger merger = new Merger(file, generatedFileContent);
		StringBuffer newBuffer = merger.merge();
		String fileContent = merger.getFileBuffer().toString();

		if (null != file.getFileExtension() && "java".equals(file.getFileExtension()) //$NON-NLS-1$
				&& fileContent.contains(JMERGE_TAG)) {
			fileContent = mergeWithJMerge(generatedFileContent, fileContent);
		}

		final DifferenceMarker differenceMarker = new DifferenceMarker(this, newBuffer.toString(),
				fileContent, file);
		differenceMarker.computeDifferences(generated);
	}

	/**
	 * Computes a merged version of the given content with the given new content with JMerge.
	 * 
	 * @param oldContent
	 *            old content where to insert the missing user code.
	 * @param newContent
	 *            new content that will be searched to insert the missing user code.
	 * @return the merged content.
	 */
	private String mergeWithJMerge(String oldContent, String newContent) {
		if (EMFPlugin.IS_ECLIPSE_RUNNING) {
			final String jmergeFile = URI.createPlatformPluginURI(
					"org.eclipse.emf.codegen.ecore/templates/emf-merge.xml", false).toString(); //$NON-NLS-1$
			final JControlModel jControlModel = new JControlModel();
			jControlModel.initialize(new ASTFacadeHelper(), jmergeFile);
			if (jControlModel.canMerge()) {
				try {
					final JMerger jMerger = new JMerger(jControlModel);
					jMerger
							.setSourceCompilationUnit(jMerger
									.createCompilationUnitForContents(newContent));
					jMerger
							.setTargetCompilationUnit(jMerger
									.createCompilationUnitForContents(oldContent));
					jMerger.merge();
					final String contents = jMerger.getTargetCompilationUnit().getContents();
					return contents;
				} catch (WrappedException e) {
					TraceabilityConnectorAcceleo.log(TraceabilityConnectorAcceleoMessages
							.getString("AcceleoTraceabilityPhantom.JMergeError"), true); //$NON-NLS-1$
					return newContent;
				}

			}
		}

		return newContent;
	}

	/**
	 * Computes the user code markers in the given file.
	 * 
	 * @param file
	 *            the file.
	 * @param generated
	 *            true if the file is a generated file
	 * @param monitor
	 *            the progress monitor.
	 * @throws CoreException
	 *             if any resource acces cause problems on the file.
	 */
	private void computeUserCodeMarker(IFile file, boolean generated,
			final IProgressMonitor monitor) throws CoreException {
		final String content = ResourcesUtil.getFileContent(file);
		int index = 0;
		final List<String> tags = new ArrayList<String>();
		final String start = AcceleoEngineMessages.getString("usercode.start"); //$NON-NLS-1$
		final String end = AcceleoEngineMessages.getString("usercode.end"); //$NON-NLS-1$
		boolean moreStart = content.contains(start);

		while (index < content.length() && moreStart && !monitor.isCanceled()) {

			final Region startTmp = Merger.computeTagRegion(content, index, start);
			if (!startTmp.equals(Region.NOT_FOUND)) {
				final Region endTmp = Merger.computeTagRegion(content, startTmp.e(), end);

				if (endTmp.b() > -1) {
					final String tag = new String(content.substring(startTmp.b() + start.length(),
							startTmp.e())).trim();
					if (!tags.contains(tag)) {
						tags.add(tag);

						int lineNumber = ResourcesUtil.lineNumber(new StringBuffer(content), startTmp.b());

						MarkerDescriptor descriptor = new MarkerDescriptor(file,
								TraceabilityConnectorAcceleoMessages
										.getString("AcceleoSyncPhantom.BeginUserCode"), lineNumber, startTmp //$NON-NLS-1$
										.b(), startTmp.e());
						TraceabilityMarkerUtilities.reportUserCode(descriptor);
						
						lineNumber = ResourcesUtil.lineNumber(new StringBuffer(content), endTmp.b());
						descriptor = new MarkerDescriptor(
								file,
								TraceabilityConnectorAcceleoMessages.getString("AcceleoSyncPhantom.EndUserCode"), lineNumber, endTmp.b(), endTmp.e()); //$NON-NLS-1$
						TraceabilityMarkerUtilities.reportUserCode(descriptor);
					} else {
						
						int lineNumber = ResourcesUtil.lineNumber(new StringBuffer(content), startTmp.b());
						MarkerDescriptor descriptor = new MarkerDescriptor(file,
								TraceabilityConnectorAcceleoMessages.getString("AcceleoSyncPhantom.DuplicatedTag"), lineNumber, //$NON-NLS-1$
								startTmp.b(), startTmp.e());
						TraceabilityMarkerUtilities.reportSyncProblem(descriptor, startTmp, "", "", "", //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
								generated);
						
						lineNumber = ResourcesUtil.lineNumber(new StringBuffer(content), endTmp.b());
						descriptor = new MarkerDescriptor(file,
								TraceabilityConnectorAcceleoMessages.getString("AcceleoSyncPhantom.DuplicatedTag"), lineNumber, endTmp.b(), endTmp.e()); //$NON-NLS-1$
						TraceabilityMarkerUtilities.reportSyncProblem(descriptor, endTmp, "", "", "", generated); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
					}
				}
				index = endTmp.b() > -1 ? endTmp.e() : content.length();
			} else {
				moreStart = false;
			}

		}

		// Compute beginning of user code (tag @generated not)
		index = 0;
		moreStart = content.contains("@generated not"); //$NON-NLS-1$
		while (index < content.length() && moreStart && !monitor.isCanceled()) {

			final Region startTmp = Merger.computeTagRegion(content, index, "@generated not"); //$NON-NLS-1$
			if (!startTmp.equals(Region.NOT_FOUND)) {
				index = handleAtGenerated(content, file, index, startTmp, monitor);
			} else {
				moreStart = false;
			}

		}
	}

	/**
	 * Computes the tag @generated not that tells the beginning of an user code section.
	 * 
	 * @param content
	 *            the content of the file to analyze.
	 * @param file
	 *            the file to analyze.
	 * @param index
	 *            the index to resume the processing.
	 * @param startTmp
	 *            the region of the tag @generated not
	 * @param monitor
	 *            the progress monitor.
	 * @return the index to resume the processing of the file.
	 * @throws CoreException
	 *             if the project resources cannot be accessed.
	 */
	private int handleAtGenerated(final String content, IFile file, int index,
			final Region startTmp, final IProgressMonitor monitor) throws CoreException {
		int indexTmp = startTmp.e();
		int lineNumber = ResourcesUtil.lineNumber(new StringBuffer(content), startTmp.b());

		MarkerDescriptor descriptor = new MarkerDescriptor(file,
				TraceabilityConnectorAcceleoMessages.getString("AcceleoSyncPhantom.BeginUserCode"), //$NON-NLS-1$
				lineNumber, startTmp.b(), startTmp.e());
		TraceabilityMarkerUtilities.reportUserCode(descriptor);

		final Region endTmpSemicolon = Merger.computeTagRegion(content, startTmp.e(), ";"); //$NON-NLS-1$
		final Region endTmpCurlyBrace = Merger.computeTagRegion(content, startTmp.e(), "{"); //$NON-NLS-1$
		// The user code ends at the first ; if it comes before the first {,
		// otherwise at the } matching that {
		if (!endTmpSemicolon.equals(Region.NOT_FOUND)
				|| !endTmpCurlyBrace.equals(Region.NOT_FOUND)) {
			if (endTmpCurlyBrace.equals(Region.NOT_FOUND) || (!endTmpSemicolon.equals(Region.NOT_FOUND)
					&& endTmpSemicolon.b() < endTmpCurlyBrace.b())) {
				lineNumber = ResourcesUtil
						.lineNumber(new StringBuffer(content), endTmpSemicolon.b());
				descriptor = new MarkerDescriptor(file,
						TraceabilityConnectorAcceleoMessages
								.getString("AcceleoSyncPhantom.EndUserCode"), lineNumber, //$NON-NLS-1$
						endTmpSemicolon.b(), endTmpSemicolon.e());
				TraceabilityMarkerUtilities.reportUserCode(descriptor);
				indexTmp = endTmpSemicolon.e();

			} else {
				int braceDepth = 1;
				int endIndex = endTmpCurlyBrace.e();
				while (braceDepth != 0 && endIndex < content.length()) {
					final char c = content.charAt(endIndex);
					if (c == '{') {
						braceDepth += 1;
					} else if (c == '}') {
						braceDepth -= 1;
					}
					endIndex += 1;
				}
				if (braceDepth == 0) {
					lineNumber = ResourcesUtil.lineNumber(new StringBuffer(content), endIndex);
					descriptor = new MarkerDescriptor(file,
							TraceabilityConnectorAcceleoMessages
									.getString("AcceleoSyncPhantom.EndUserCode"), lineNumber, //$NON-NLS-1$
							endIndex - 1, endIndex);
					TraceabilityMarkerUtilities.reportUserCode(descriptor);
					indexTmp = endTmpCurlyBrace.e() + 1;
				}

			}
		}
		return indexTmp;
	}

	/**
	 * {@inheritDoc}
	 */
	public Set<String> getGenerators() {
		if (generators == null) {
			return null;
		}
		final Set<String> decodedGenerator = new LinkedHashSet<String>();
		for (String generator : generators) {
			decodedGenerator.add(TraceabilityURIUtil.decodeAbsolutePath(PathRegistryPhantomProvider.getDefault().decode(
					ResourcesPlugin.getWorkspace().getRoot().getProject(containingProjectName), generator)));
		}
		return decodedGenerator;
	}

	/**
	 * {@inheritDoc}
	 */
	public Set<String> getInputs() {
		if (inputs == null) {
			return null;
		}
		final Set<String> decodedModels = new LinkedHashSet<String>();
		for (String model : inputs) {
			decodedModels.add(TraceabilityURIUtil.decodeAbsolutePath(PathRegistryPhantomProvider.getDefault().decode(
					ResourcesPlugin.getWorkspace().getRoot().getProject(containingProjectName), model)));
		}
		return decodedModels;
	}
}
