package fr.brarivan.traceability.connector.acceleo.tests;

import org.eclipse.acceleo.engine.service.AbstractAcceleoGenerator;

/**
 * A generator of the tests: its module is a compiled module file of the test workspace.
 */
public class TestGenerator extends AbstractAcceleoGenerator {

	private final String moduleName;

	private final String[] templateNames;

	/**
	 * @param moduleName
	 *            the location of the module file, without its extension
	 * @param templateNames
	 *            the templates applied
	 */
	public TestGenerator(String moduleName, String... templateNames) {
		this.moduleName = moduleName;
		this.templateNames = templateNames;
	}

	@Override
	public String getModuleName() {
		return moduleName;
	}

	@Override
	public String[] getTemplateNames() {
		return templateNames;
	}
}
