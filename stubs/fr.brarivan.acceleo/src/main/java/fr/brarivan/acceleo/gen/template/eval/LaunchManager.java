// Stand-in for the older template runtime's LaunchManager (outside engine, not published): the mode
// ("run", "debug") a template is evaluated in.
package fr.brarivan.acceleo.gen.template.eval;

public final class LaunchManager {

	private final String mode;

	private final boolean profiling;

	private LaunchManager(String mode, boolean profiling) {
		this.mode = mode;
		this.profiling = profiling;
	}

	public static LaunchManager create(String mode, boolean profiling) {
		return new LaunchManager(mode, profiling);
	}
}
