/*
 * Compares a file's current text (left) with the content produced by merging the phantom's
 * generated text (right), and reports each differing range as a synchronization problem marker on
 * the file. The constructor builds one token comparator per side. computeDifferences turns each
 * token range back into character offsets through those comparators, then indexes the two strings
 * with them. Each reported problem carries the new text, the file text and the generator URI
 * fragment that the phantom finds for the right-side region.
 */
package fr.brarivan.traceability.connector.acceleo.internal.phantom;

import fr.brarivan.traceability.connector.acceleo.internal.TraceabilityConnectorAcceleo;
import fr.brarivan.traceability.connector.acceleo.internal.TraceabilityConnectorAcceleoMessages;
import fr.brarivan.traceability.core.resources.ResourcesUtil;
import fr.brarivan.traceability.core.utils.Region;
import fr.brarivan.traceability.ui.SynchronizedFile;
import fr.brarivan.traceability.ui.TraceabilityTokenComparator;
import fr.brarivan.traceability.ui.marker.MarkerDescriptor;
import fr.brarivan.traceability.ui.marker.TraceabilityMarkerUtilities;

import org.eclipse.compare.rangedifferencer.RangeDifference;
import org.eclipse.compare.rangedifferencer.RangeDifferencer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.Document;

/**
 * Compares the content of a file with its merged generated content and reports each difference
 * as a synchronization problem.
 */
public class DifferenceMarker {
	/**
	 * Merged generated content: the right side of the comparison, and the source of the new text
	 * in each report.
	 */
	private String newBuffer;

	/**
	 * Current file content: the left side, used for marker offsets and line numbers.
	 */
	private String fileContent;

	/**
	 * Comparator for the right side of the comparisons. Register the comparisons done.
	 */
	private final TraceabilityTokenComparator rightComparator;

	/**
	 * Comparator for the left side of the comparisons. Register the comparisons done.
	 */
	private final TraceabilityTokenComparator leftComparator;

	/**
	 * Current file.
	 */
	private IFile file;

	/**
	 * Supplies the generator URI fragment for a region of the merged content.
	 */
	private AcceleoTraceabilityPhantom phantom;

	/**
	 * Character offsets of the current difference in the file content, recomputed for each
	 * difference.
	 */
	private int beginLeft;

	private int endLeft;

	/**
	 * Character offsets of the current difference in the merged content.
	 */
	private int beginRight;

	private int endRight;

	public DifferenceMarker(final AcceleoTraceabilityPhantom phantom, String newBuffer,
			String fileContent, IFile file) {
		super();
		this.phantom = phantom;
		this.file = file;
		this.fileContent = fileContent;
		this.newBuffer = newBuffer;
		// Each comparator tokenizes its own string, so token indices from a difference must be
		// turned into offsets through the comparator of the same side.
		this.rightComparator = new TraceabilityTokenComparator(newBuffer);
		this.leftComparator = new TraceabilityTokenComparator(fileContent);
	}

	public void computeDifferences(final boolean generated) {
		final RangeDifference[] differences = RangeDifferencer.findDifferences(leftComparator,
				rightComparator);
		for (int i = 0; i < differences.length; i++) {
			final RangeDifference diff = differences[i];
			final SynchronizedFile sf = new SynchronizedFile(file, new Document(fileContent), phantom);
			// The token start at the end index is where the token after the range begins, so each
			// substring covers just the differing tokens.
			beginRight = rightComparator.getTokenStart(diff.rightStart());
			endRight = rightComparator.getTokenStart(diff.rightEnd());
			beginLeft = leftComparator.getTokenStart(diff.leftStart());
			endLeft = leftComparator.getTokenStart(diff.leftEnd());

			String templateURI = sf.getGeneratorURIFragmentAt(new Region(beginLeft, endLeft));
			if (null != templateURI) {
				phantom.getRegionsForTemplateURIFragment(templateURI);

			}
			final int lines = ResourcesUtil.lineNumber(new StringBuffer(fileContent), beginLeft);

			final String newText = new String(newBuffer.substring(beginRight, endRight));
			final String initialText = new String(fileContent.substring(beginLeft, endLeft));
			// A difference is skipped when both sides are blank, or when only the file side has
			// text and the right range ends at token 0.
			if (newText.trim().length() > 0
					|| (initialText.trim().length() > 0 && diff.rightEnd() > 0)) {

				final String templateURIFromPhantom = phantom
						.getGeneratorEObjectURIFragmentAt(new Region(beginRight, rightComparator
								.getTokenStart(diff.rightEnd() - 1)));

				if (!templateURIFromPhantom.equals(templateURI) && "".equals(initialText)) { //$NON-NLS-1$
					beginLeft = leftComparator.getTokenStart(diff.leftStart());
					endLeft = leftComparator.getTokenStart(diff.leftEnd());
				}
				final String initialTextTrimed = initialText.trim();
				final String message = TraceabilityConnectorAcceleoMessages.getString(
						"DifferenceMarker.GeneratedCodeModified", newText.trim(), initialText.trim()); //$NON-NLS-1$
				// The marker starts at the first non-blank character, so leading whitespace isn't
				// highlighted: initialText "  x;" at beginLeft 10 gives start 12 and end 14.
				int start = beginLeft;
				if (initialTextTrimed.length() > 0) {
					start = fileContent.indexOf(initialTextTrimed.charAt(0), beginLeft);
				}
				int end = start + initialTextTrimed.length();
				final MarkerDescriptor descriptor = new MarkerDescriptor(file, message, lines, start,
						end);
				try {

					TraceabilityMarkerUtilities.reportSyncProblem(descriptor, new Region(start, end),
							newText, initialText, templateURIFromPhantom, generated);
				} catch (CoreException e) {
					// A marker that can't be reported is logged, and the loop goes on with the
					// next difference.
					TraceabilityConnectorAcceleo.log(e, true);
				}

			}
		}

	}

}
