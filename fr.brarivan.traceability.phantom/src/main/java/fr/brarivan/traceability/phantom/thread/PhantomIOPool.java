package fr.brarivan.traceability.phantom.thread;

import fr.brarivan.traceability.phantom.internal.PhantomPlugin;
import fr.brarivan.traceability.phantom.provider.atomic.TraceabilityGeneratorPhantomProvider;
import fr.brarivan.traceability.phantom.provider.atomic.TraceabilityInputPhantomProvider;
import fr.brarivan.traceability.phantom.provider.global.GeneratorsOutputsPhantomProvider;
import fr.brarivan.traceability.phantom.provider.global.InputsOutputsPhantomProvider;
import fr.brarivan.traceability.phantom.provider.global.LaunchingPhantomProvider;
import fr.brarivan.traceability.phantom.provider.global.MetatypesOutputsPhantomProvider;
import fr.brarivan.traceability.phantom.provider.global.PathRegistryPhantomProvider;
import fr.brarivan.traceability.phantom.provider.global.TargetFolderPhantomProvider;
import fr.brarivan.traceability.phantom.resources.PhantomResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * This pool will deal with the buffers held by the phantom providers and the
 * information that will be sent to the Phantom Models. It has two
 * {@link ExecutorService}:
 * <ul>
 * <li>One will be used by writers threads in order to write Phantom information
 * when needed</li> <li>The other one be used by readers threads in order to
 * read on the file system.</li>
 * </ul>
 */
public final class PhantomIOPool {

    /** Public instance of the pool for easy access. */
    public static final PhantomIOPool INSTANCE = new PhantomIOPool();

    /** The pool responsible of all phantom inputs. */
    private ExecutorService phantomCreatorPool;

    /** The pool responsible of phantom readings. */
    private ExecutorService phantomReaderPool;

    /** The creation tasks waiting for completion. */
    private final List<Future<?>> phantomCreationTasks;

    /** The reading tasks waiting for completion. */
    private final List<Future<?>> phantomReadingTasks;

    /**
     * Only constructor for this pool.
     */
    private PhantomIOPool() {
        // Each pool gets one thread per available processor, e.g. 8 processors give up to 8
        // writers plus 8 readers.
        this.phantomCreatorPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        this.phantomReaderPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        this.phantomCreationTasks = Collections.synchronizedList(new ArrayList<Future<?>>());
        this.phantomReadingTasks = Collections.synchronizedList(new ArrayList<Future<?>>());
    }

    /**
     * Wait for the termination of all pended tasks in the thread pools.
     */
    public void requestTermination() {

        /*
         * First thing we're going to do here is let the thread finish all their
         * work. If we find a cancelled Task we just move forward.
         */
        requestTasksTermination(phantomCreationTasks);
        // Readings are awaited only after every creation task has finished.
        requestTasksTermination(phantomReadingTasks);

        /*
         * Then we flush the buffers held by all phantom providers.
         */
        TraceabilityGeneratorPhantomProvider.getDefault().writePhantomBuffers();
        // Buffers are flushed only after all tasks have ended, so the flush includes whatever
        // those tasks buffered.
        TraceabilityInputPhantomProvider.getDefault().writePhantomBuffers();
        MetatypesOutputsPhantomProvider.getDefault().writePhantomBuffers();
        InputsOutputsPhantomProvider.getDefault().writePhantomBuffers();
        GeneratorsOutputsPhantomProvider.getDefault().writePhantomBuffers();
        LaunchingPhantomProvider.getDefault().writePhantomBuffers();
        TargetFolderPhantomProvider.getDefault().writePhantomBuffers();
        PathRegistryPhantomProvider.getDefault().writePhantomBuffers();

        /*
         * And finally refreshes all IFolder linked with the phantom, as the
         * buffers were written outside of the workspace.
         */
        try {
            // One CoreException stops the refresh of all remaining projects, because the try
            // encloses the whole loop.
            for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
                if (project.isAccessible()
                        && project.hasNature("fr.brarivan.traceability.TraceabilityNature")) { //$NON-NLS-1$
                    final IFolder phantomFolder = project.getFolder(PhantomResources.getRootName());
                    if (phantomFolder.exists()) {
                        // Infinite depth also picks up files written under the generatorCopies and
                        // preview sub-folders.
                        phantomFolder.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
                    }
                }
            }
        } catch (CoreException e) {
            PhantomPlugin.log(e, false);
        }
    }

    /**
     * Submit a new phantom specific task in the ExecutorService.
     * 
     * @param phantomCreator
     *            The new task to submit to the ExecutorService.
     */
    public void submitPhantomCreator(Callable<Object> phantomCreator) {
        // Only the Future is kept so requestTermination can wait on it; the task's result is never
        // read.
        this.phantomCreationTasks.add(this.phantomCreatorPool.submit(phantomCreator));
    }

    /**
     * Submit a new phantom reading task in the ExecutorService.
     * 
     * @param phantomReader
     *            The new task to submit to the ExecutorService.
     * @return the future result of the reading task.
     */
    public <T> Future<T> submitPhantomReader(Callable<T> phantomReader) {
        final Future<T> phantomReadingResult = this.phantomReaderPool.submit(phantomReader);
        // The caller gets the same Future that requestTermination later waits on.
        this.phantomReadingTasks.add(phantomReadingResult);
        return phantomReadingResult;
    }

    /**
     * Requests the termination of tasks sent to the thread pools.
     * 
     * @param tasks
     *            The task we're going to wait for.
     */
    private void requestTasksTermination(final List<Future<?>> tasks) {
        // Repeats until the list is empty, so tasks added while earlier ones were being awaited
        // are also waited for.
        while (!tasks.isEmpty()) {
            // Iterates over a copy because tasks are removed from the list inside this loop.
            for (Future<?> task : new ArrayList<Future<?>>(tasks)) {
                // After an interrupt the task is still not done, so get() is called again; a
                // failed task counts as done and leaves the loop.
                while (!task.isDone() && !task.isCancelled()) {
                    try {
                        task.get();
                    } catch (ExecutionException e) {
                        PhantomPlugin.log(e, true);
                    } catch (InterruptedException e) {
                        PhantomPlugin.log(e, false);
                    }
                }
                // Removed whether it completed, failed or was cancelled.
                tasks.remove(task);
            }
        }
    }
}
