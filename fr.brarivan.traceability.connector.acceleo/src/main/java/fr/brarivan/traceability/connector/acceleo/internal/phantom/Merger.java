package fr.brarivan.traceability.connector.acceleo.internal.phantom;

import fr.brarivan.traceability.core.resources.ResourcesUtil;
import fr.brarivan.traceability.core.utils.Region;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.acceleo.engine.AcceleoEngineMessages;
import org.eclipse.core.resources.IFile;

/**
 * Merges the user code areas of a generated file, as it is now, into the content the generation
 * produced for it: the expected content of the file.
 */
public class Merger {

	/** The text opening a user code area. */
	private static final String START_TAG = AcceleoEngineMessages.getString("usercode.start"); //$NON-NLS-1$

	/** The text closing a user code area. */
	private static final String END_TAG = AcceleoEngineMessages.getString("usercode.end"); //$NON-NLS-1$

	/** The text of the file. */
	private final StringBuffer fileBuffer;

	/** The content the generation produced. */
	private final String generatedContent;

	/**
	 * Constructor.
	 * 
	 * @param file
	 *            the generated file
	 * @param generatedContent
	 *            the content the generation produced for it
	 */
	public Merger(IFile file, String generatedContent) {
		this.fileBuffer = new StringBuffer(ResourcesUtil.getFileContent(file));
		if (generatedContent == null) {
			this.generatedContent = ""; //$NON-NLS-1$
		} else {
			this.generatedContent = generatedContent;
		}
	}

	/**
	 * Returns the generated content where the body of each user code area is the body of the file's
	 * area of the same name, when the file has one.
	 * 
	 * @return the merged content
	 */
	public StringBuffer merge() {
		final Map<String, String> userCodes = new HashMap<String, String>();
		final String content = fileBuffer.toString();
		int index = 0;
		Region start = computeTagRegion(content, index, START_TAG);
		while (!Region.NOT_FOUND.equals(start)) {
			final Region end = computeTagRegion(content, start.e(), END_TAG);
			if (Region.NOT_FOUND.equals(end)) {
				break;
			}
			final String name = content.substring(start.b() + START_TAG.length(), start.e()).trim();
			if (!userCodes.containsKey(name)) {
				userCodes.put(name, content.substring(start.e(), end.b()));
			}
			index = end.e();
			start = computeTagRegion(content, index, START_TAG);
		}

		final StringBuffer merged = new StringBuffer();
		index = 0;
		start = computeTagRegion(generatedContent, index, START_TAG);
		while (!Region.NOT_FOUND.equals(start)) {
			final Region end = computeTagRegion(generatedContent, start.e(), END_TAG);
			if (Region.NOT_FOUND.equals(end)) {
				break;
			}
			final String name = generatedContent.substring(start.b() + START_TAG.length(), start.e()).trim();
			merged.append(generatedContent, index, start.e());
			if (userCodes.containsKey(name)) {
				merged.append(userCodes.get(name));
			} else {
				merged.append(generatedContent, start.e(), end.b());
			}
			index = end.b();
			start = computeTagRegion(generatedContent, end.e(), START_TAG);
		}
		merged.append(generatedContent.substring(index));
		return merged;
	}

	/**
	 * Returns the text of the file.
	 * 
	 * @return the text of the file as read when this merger was made
	 */
	public StringBuffer getFileBuffer() {
		return fileBuffer;
	}

	/**
	 * Finds a tag in a text: from its first character to the end of its line (line terminator
	 * excluded), so that what follows the tag on its line, such as the name of a user code area, is
	 * within the region.
	 * 
	 * @param content
	 *            the text
	 * @param fromIndex
	 *            where the search starts
	 * @param tag
	 *            the tag
	 * @return the region of the first tag at or after fromIndex, {@link Region#NOT_FOUND} if there is
	 *         none
	 */
	public static Region computeTagRegion(String content, int fromIndex, String tag) {
		final int begin = content.indexOf(tag, Math.max(fromIndex, 0));
		if (begin < 0) {
			return Region.NOT_FOUND;
		}
		int end = begin + tag.length();
		while (end < content.length() && content.charAt(end) != '\n' && content.charAt(end) != '\r') {
			end++;
		}
		return new Region(begin, end);
	}
}
