package fr.brarivan.traceability.phantom.resources;

/**
 * A set of utility methods used to provide access to major folder path.
 */
public final class PhantomResources {

    /**
     * Relative to a project, not to the workspace; the pool resolves it with project.getFolder.
     */
    private static final String PHANTOM_FOLDER_ROOT = ".traceability";

    /**
     * The sub-folder paths are built from the root name with "/" separators, e.g.
     * ".traceability/generatorCopies", so renaming the root moves them too.
     */
    private static final String PHANTOM_GENERATOR_COPIES_FOLDER = PHANTOM_FOLDER_ROOT + "/generatorCopies";

    private static final String PHANTOM_PREVIEW_PATH = PHANTOM_FOLDER_ROOT + "/preview";

    private PhantomResources() {
        // Disable default constructor. This class is a set of utility methods
    }

    /**
     * Return the name of the root folder for Phantoms.
     * 
     * @return the name of the root folder for Phantoms.
     */
    public static String getRootName() {
        return PHANTOM_FOLDER_ROOT;
    }

    /**
     * Return the name of the Generator folder.
     * 
     * @return the name of the Generator folder.
     */
    public static String getGeneratorFolder() {
        return PHANTOM_GENERATOR_COPIES_FOLDER;
    }

    /**
     * Return the name of the preview folder.
     * 
     * @return the name of the preview folder.
     */
    public static String getPreviewFolder() {
        return PHANTOM_PREVIEW_PATH;
    }
}
