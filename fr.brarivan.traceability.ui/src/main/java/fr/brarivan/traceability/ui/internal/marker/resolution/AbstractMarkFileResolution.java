package fr.brarivan.traceability.ui.internal.marker.resolution;

import fr.brarivan.traceability.phantom.provider.global.NotGeneratedPhantomProvider;
import fr.brarivan.traceability.ui.TraceabilityUIPlugin;
import fr.brarivan.traceability.ui.internal.builder.TraceabilityBuilderRunnable;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Adds the marked file to, or removes it from, the not-generated files of its folder, then
 * rebuilds it as {@link fr.brarivan.traceability.ui.internal.actions.MarkFileAction} does.
 */
abstract class AbstractMarkFileResolution extends AbstractTraceabilityResolution {

	/**
	 * @param messageKey
	 *            prefix of this resolution's message keys.
	 */
	protected AbstractMarkFileResolution(String messageKey) {
		super(messageKey);
	}

	/**
	 * Changes the not-generated list of the file's folder.
	 * 
	 * @param notGeneratedPhantoms
	 *            the not-generated files.
	 * @param file
	 *            the file of the marker.
	 */
	protected abstract void update(NotGeneratedPhantomProvider notGeneratedPhantoms, IFile file);

	/**
	 * {@inheritDoc}
	 */
	public void run(IMarker marker) {
		if (!(marker.getResource() instanceof IFile)) {
			return;
		}
		IFile file = (IFile)marker.getResource();
		NotGeneratedPhantomProvider notGeneratedPhantoms = new NotGeneratedPhantomProvider();
		try {
			update(notGeneratedPhantoms, file);
			notGeneratedPhantoms.commit();
			new TraceabilityBuilderRunnable(Collections.singletonList(file), TraceabilityBuilderRunnable.BUILD)
					.run(new NullProgressMonitor());
		} catch (CoreException e) {
			TraceabilityUIPlugin.log(e, true);
		} catch (InvocationTargetException e) {
			TraceabilityUIPlugin.log(e, true);
		} catch (InterruptedException e) {
			TraceabilityUIPlugin.log(e, true);
		}
	}
}
