package fr.brarivan.traceability.coverage.acceleo.tests;

import org.eclipse.acceleo.engine.service.AbstractAcceleoGenerator;

/**
 * A generator of the tests: its module is a compiled module file of the test workspace.
 */
public class CoverageGenerator extends AbstractAcceleoGenerator {

	private final String moduleName;

	/**
	 * @param moduleName
	 *            the location of the module file, without its extension
	 */
	public CoverageGenerator(String moduleName) {
		this.moduleName = moduleName;
	}

	@Override
	public String getModuleName() {
		return moduleName;
	}

	@Override
	public String[] getTemplateNames() {
		return new String[] {"generateClass" }; //$NON-NLS-1$
	}
}
