/*
 * Holds what a generation element exposes: the maps from EObject URI fragments, generator URI
 * fragments and metatypes to regions, plus the sets of models, generators and metatypes.
 * Subclasses must assign these protected fields and supply the content, since nothing here
 * initializes them.
 */
package fr.brarivan.traceability.phantom.connector.generation;

import fr.brarivan.traceability.phantom.connector.AbstractTraceabilityElement;

import java.util.Set;

public abstract class AbstractGenerationElement extends AbstractTraceabilityElement {

	/**
	 * Stays null until a subclass assigns it, and getInOutMapping then returns null.
	 */
	protected EObjectURIFragment2RegionMap eObjectUriFragments2region;
	protected GeneratorURIFragment2RegionMap generatorURIFragment2region;
	protected Set<String> models;
	protected Set<String> generators;
	protected Set<String> metatypes;
	protected Metatype2RegionMap metatype2region;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public abstract String getContent();

	/**
	 * {@inheritDoc}
	 */
	@Override
	public EObjectURIFragment2RegionMap getInOutMapping() {
		return eObjectUriFragments2region;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public GeneratorURIFragment2RegionMap getGeneratorOutMapping() {
		return generatorURIFragment2region;
	}

	/**
	 * Returns the stored set itself rather than a copy, so callers see any later change a subclass
	 * makes to it.
	 */
	public Set<String> getModels() {
		return models;
	}

	public Set<String> getGenerators() {
		return generators;
	}

	public Set<String> getMetatypes() {
		return metatypes;
	}

	public Metatype2RegionMap getMetatype2region() {
		return metatype2region;
	}

}
