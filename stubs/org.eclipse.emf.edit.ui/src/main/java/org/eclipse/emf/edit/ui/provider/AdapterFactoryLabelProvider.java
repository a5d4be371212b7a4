// Stand-in for EMF's AdapterFactoryLabelProvider of org.eclipse.emf.edit.ui (not served on Maven
// Central): a JFace label provider that asks the item label provider adapted from the adapter
// factory for the text and image of each element.
package org.eclipse.emf.edit.ui.provider;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.edit.provider.ComposedImage;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.graphics.Image;

public class AdapterFactoryLabelProvider extends BaseLabelProvider implements ILabelProvider {

	/** The factory adapting elements to their item providers. */
	protected AdapterFactory adapterFactory;

	/** Images created by this provider, per image URL of the item providers. */
	private final Map<String, Image> images = new HashMap<String, Image>();

	/**
	 * @param adapterFactory
	 *            the factory adapting elements to their item providers.
	 */
	public AdapterFactoryLabelProvider(AdapterFactory adapterFactory) {
		this.adapterFactory = adapterFactory;
	}

	public Image getImage(Object object) {
		IItemLabelProvider itemLabelProvider = (IItemLabelProvider)adapterFactory.adapt(object, IItemLabelProvider.class);
		Object imageObject = null;
		if (itemLabelProvider != null) {
			imageObject = itemLabelProvider.getImage(object);
		}
		return getImageFromObject(imageObject);
	}

	public String getText(Object object) {
		IItemLabelProvider itemLabelProvider = (IItemLabelProvider)adapterFactory.adapt(object, IItemLabelProvider.class);
		String text;
		if (itemLabelProvider != null) {
			text = itemLabelProvider.getText(object);
		} else if (object == null) {
			text = ""; //$NON-NLS-1$
		} else {
			text = object.toString();
		}
		return text;
	}

	/**
	 * Turns an item provider's image object (an SWT image, an image URL or a composed image, whose
	 * first image is shown) into an SWT image owned by this provider.
	 */
	protected Image getImageFromObject(Object imageObject) {
		Object source = imageObject;
		if (source instanceof ComposedImage) {
			List<Object> parts = ((ComposedImage)source).getImages();
			source = parts.isEmpty() ? null : parts.get(0);
		}
		Image image = null;
		if (source instanceof Image) {
			image = (Image)source;
		} else if (source instanceof URL) {
			image = images.get(source.toString());
			if (image == null) {
				image = ImageDescriptor.createFromURL((URL)source).createImage(false);
				if (image != null) {
					images.put(source.toString(), image);
				}
			}
		}
		return image;
	}

	@Override
	public void dispose() {
		for (Image image : images.values()) {
			image.dispose();
		}
		images.clear();
		super.dispose();
	}
}
