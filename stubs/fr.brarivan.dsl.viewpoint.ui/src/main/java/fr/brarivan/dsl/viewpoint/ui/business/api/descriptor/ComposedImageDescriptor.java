// Stand-in for the modelling platform's ComposedImageDescriptor (host program, not published): the
// image of an EMF ComposedImage, its images (SWT images, image descriptors or URLs) drawn at the
// points the composed image gives.
package fr.brarivan.dsl.viewpoint.ui.business.api.descriptor;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.edit.provider.ComposedImage;
import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

public class ComposedImageDescriptor extends CompositeImageDescriptor {

	private final ComposedImage composedImage;

	private List<ImageData> imageData;

	public ComposedImageDescriptor(ComposedImage composedImage) {
		this.composedImage = composedImage;
	}

	private List<ImageData> getImageDataList() {
		if (imageData == null) {
			imageData = new ArrayList<ImageData>();
			for (Object image : composedImage.getImages()) {
				ImageData data = null;
				if (image instanceof Image) {
					data = ((Image) image).getImageData();
				} else if (image instanceof ImageDescriptor) {
					data = ((ImageDescriptor) image).getImageData(100);
				} else if (image instanceof URL) {
					data = ImageDescriptor.createFromURL((URL) image).getImageData(100);
				}
				if (data != null) {
					imageData.add(data);
				}
			}
		}
		return imageData;
	}

	private ComposedImage.Size getComposedSize() {
		List<ComposedImage.Size> sizes = new ArrayList<ComposedImage.Size>();
		for (ImageData data : getImageDataList()) {
			ComposedImage.Size size = new ComposedImage.Size();
			size.width = data.width;
			size.height = data.height;
			sizes.add(size);
		}
		return composedImage.getSize(sizes);
	}

	@Override
	protected void drawCompositeImage(int width, int height) {
		List<ImageData> images = getImageDataList();
		List<ComposedImage.Point> points = composedImage.getDrawPoints(getComposedSize());
		for (int i = 0; i < images.size() && i < points.size(); i++) {
			drawImage(images.get(i), points.get(i).x, points.get(i).y);
		}
	}

	@Override
	protected Point getSize() {
		ComposedImage.Size size = getComposedSize();
		return new Point(size.width, size.height);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ComposedImageDescriptor && composedImage.equals(((ComposedImageDescriptor) o).composedImage);
	}

	@Override
	public int hashCode() {
		return composedImage.hashCode();
	}
}
