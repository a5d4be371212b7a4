// Stand-in for the modelling platform's SWTUtil (host program, not published): SWT layout helpers.
package fr.brarivan.dsl.common.ui.tools.api.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public final class SWTUtil {

	private SWTUtil() {
	}

	/** A composite filling its parent both ways, laid out on a grid of the given columns. */
	public static Composite createCompositeBothFill(Composite parent, int numColumns, boolean equalWidth) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(numColumns, equalWidth));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		return composite;
	}
}
