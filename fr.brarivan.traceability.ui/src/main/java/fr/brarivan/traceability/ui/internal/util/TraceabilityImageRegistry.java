package fr.brarivan.traceability.ui.internal.util;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.provider.ReflectiveItemProviderAdapterFactory;
import org.eclipse.emf.edit.provider.resource.ResourceItemProviderAdapterFactory;
import org.eclipse.emf.edit.ui.provider.AdapterFactoryLabelProvider;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Allows to cache images.
 */
public final class TraceabilityImageRegistry {
    /**
     * Singleton for this registry.
     */
    public static final TraceabilityImageRegistry INSTANCE = new TraceabilityImageRegistry();

    /**
     * The map of registered images.
     */
    private Map<EObject, Image> eObjectImageMap;

    /**
     * Maps path to images.
     */
    private Map<String, Image> imageMap;

    /**
     * Default constructor.
     */
    private TraceabilityImageRegistry() {
        // Two caches, both owning their images until clear().
        this.eObjectImageMap = new HashMap<EObject, Image>();
        this.imageMap = new HashMap<String, Image>();
    }

    /**
     * Disposes the images and clears maps.
     */
    public void clear() {
        // Images are disposed before the maps are cleared, since clearing first would lose the
        // handles. Images handed out earlier must not be used after this call.
        for (Image image : imageMap.values()) {
            image.dispose();
        }
        for (Image image : eObjectImageMap.values()) {
            image.dispose();
        }
        imageMap.clear();
        eObjectImageMap.clear();
    }

    /**
     * Returns the cached image for the given object, creating and caching it if needed; cached images are
     * disposed by {@link #clear()}.
     * 
     * @param object
     *            the model to cache an image for.
     * @return the registered image for the given <code>object</code>.
     */
    public Image getImage(EObject object) {
        Image image = this.eObjectImageMap.get(object);
        if (image == null) {
            // The LinkedHashSet keeps insertion order, so factories from the global registry take
            // precedence. The resource and reflective factories act as fallbacks for objects with
            // no registered provider.
            Set<AdapterFactory> factories = new LinkedHashSet<AdapterFactory>();
            factories.add(new ComposedAdapterFactory(ComposedAdapterFactory.Descriptor.Registry.INSTANCE));
            factories.add(new ResourceItemProviderAdapterFactory());
            factories.add(new ReflectiveItemProviderAdapterFactory());
            ComposedAdapterFactory adapterFactory = new ComposedAdapterFactory(factories);
            AdapterFactoryLabelProvider labelProvider = new AdapterFactoryLabelProvider(adapterFactory);
            Image labelImage = labelProvider.getImage(object);
            if (labelImage != null) {
                image = new Image(labelImage.getDevice(), labelImage, SWT.IMAGE_COPY);
            }
            labelProvider.dispose();
            adapterFactory.dispose();
            // A null image is not cached, so objects without an image rebuild the factory chain on
            // every call.
            if (image != null) {
                eObjectImageMap.put(object, image);
            }
        }
        return image;
    }

    /**
     * Returns the cached image for the given path, creating and caching it if needed; cached images are
     * disposed by {@link #clear()}.
     * 
     * @param path
     *            the path to cache an image for.
     * @return the registered image for the given <code>path</code>.
     */
    public Image getImage(String path) {
        Image image = this.imageMap.get(path);
        if (image == null) {
            // JFace's createImage() falls back on a default image when loading fails, so a bad
            // path is cached with that image.
            ImageDescriptor descriptor = getImageDescriptor(path);
            if (descriptor == null) {
                descriptor = ImageDescriptor.getMissingImageDescriptor();
            }
            image = descriptor.createImage();
            this.imageMap.put(path, image);
        }
        return image;
    }

    /**
     * This returns the object that can be used to create the image.
     * 
     * @param image
     *            the path to create an image descriptor for.
     * @return the image descriptor for the given <code>image</code> path.
     */
    public static ImageDescriptor getImageDescriptor(String image) {
        // Paths are resolved relative to the "fr.brarivan.traceability.ui" bundle.
        return AbstractUIPlugin.imageDescriptorFromPlugin("fr.brarivan.traceability.ui", image);
    }
}
