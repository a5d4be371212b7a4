/*
 * Adds a lock icon to the images of tables and table elements in viewers and leaves text
 * untouched. decorateImage asks DTableLockStatusQuery for the element's own lock status and its
 * target's, and picks one. It then returns either the bare lock image or the given image composed
 * with a lock overlay. Every image it creates is held in imageCache until dispose frees them all.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.table.internal.lock.decorators;

import fr.brarivan.dsl.viewpoint.collab.ui.table.internal.lock.DTableLockStatusQuery;
import fr.brarivan.dsl.viewpoint.ui.business.api.descriptor.ComposedImageDescriptor;
import fr.brarivan.mda.ecore.extender.business.api.permission.LockStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.edit.provider.ComposedImage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

/**
 * Decorates tables and table elements according to their lock status.
 * 
 */
public class DTableElementUILockDecorator implements ILabelDecorator {

	public static final String DECORATOR_ID = "fr.brarivan.dsl.viewpoint.collab.ui.table.decorators.CDOLockDecorator";

	private DTableLockStatusQuery dTableLockStatusQuery = new DTableLockStatusQuery();

	/**
	 * Keys are either lock image descriptors or lists of a base image plus its overlay. Values are
	 * only images this decorator created, so dispose never frees images owned by callers.
	 */
	private final Map<Object, Image> imageCache = new HashMap<Object, Image>();

	/**
	 * Default constructor.
	 */
	public DTableElementUILockDecorator() {
		// nothing to do
	}

	/**
	 * {@inheritDoc}
	 */
	public void addListener(ILabelProviderListener listener) {
		// nothing to do
	}

	/**
	 * {@inheritDoc}
	 */
	public void dispose() {
		for (Image cachedImage : imageCache.values()) {
			cachedImage.dispose();
		}
		imageCache.clear();
	}

	/**
	 * Creates the image from the descriptor on the first request for a key and reuses it
	 * afterwards. If creation gives null, nothing is stored and the next call tries again.
	 */
	private Image getCachedImage(Object key, ImageDescriptor descriptor) {
		Image cachedImage = imageCache.get(key);
		if (cachedImage == null) {
			cachedImage = descriptor.createImage();
			if (cachedImage != null) {
				imageCache.put(key, cachedImage);
			}
		}
		return cachedImage;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isLabelProperty(Object element, String property) {
		// Returning false means no property change makes the viewer redecorate an element.
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public void removeListener(ILabelProviderListener listener) {
		// nothing to do
	}

	/**
	 * {@inheritDoc}
	 */
	public Image decorateImage(Image image, Object element) {
		Image result = image;

		if (dTableLockStatusQuery.isDTableOrDTableElement(element)) {

			LockStatus lockStatus = LockStatus.NOT_LOCKED;
			final LockStatus dSemanticDecoratorLockStatus = dTableLockStatusQuery.getDSemanticDecoratorLockStatus(element);
			final LockStatus dSemanticDecoratorTargetLockStatus = dTableLockStatusQuery.getDSemanticDecoratorTargetLockStatus(element);

			// The element's own lock wins over its target's. Own NOT_LOCKED with target
			// LOCKED_BY_OTHER gives LOCKED_BY_OTHER, while own LOCKED_BY_ME with target
			// LOCKED_BY_OTHER gives LOCKED_BY_ME.
			if (dSemanticDecoratorLockStatus != LockStatus.NOT_LOCKED) {
				lockStatus = dSemanticDecoratorLockStatus;
			} else if (dSemanticDecoratorTargetLockStatus != LockStatus.NOT_LOCKED) {
				lockStatus = dSemanticDecoratorTargetLockStatus;
			}

			// Without an image, use the lock image alone; otherwise overlay the lock on the image
			if (image == null) {
				// For NOT_LOCKED the descriptor is null, so result stays the original null image.
				ImageDescriptor lockImageDescriptor = dTableLockStatusQuery.getLockImageDescriptor(lockStatus);
				if (lockImageDescriptor != null) {
					result = getCachedImage(lockImageDescriptor, lockImageDescriptor);
				}
			} else {
				ImageDescriptor lockImageDescriptor = dTableLockStatusQuery.getOvrLockImageDescriptor(lockStatus);
				if (lockImageDescriptor != null) {
					final List<Object> images = new ArrayList<Object>();
					if (image != null) {
						images.add(image);
					}
					images.add(getCachedImage(lockImageDescriptor, lockImageDescriptor));
					// The base image comes first in the list, so the lock overlay is drawn on top
					// of it.
					ImageDescriptor composedImageDescriptor = new ComposedImageDescriptor(new ComposedImage(images));

					// The composed image is created once per base image and lock overlay, then reused.
					result = getCachedImage(images, composedImageDescriptor);
				}
			}
		}

		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	public String decorateText(String text, Object element) {
		return text;
	}

}
