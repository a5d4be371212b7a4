package fr.brarivan.traceability.core.internal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

/**
 * The traceability project nature: phantoms are kept only for projects that have it. Configuring it
 * adds the traceability builder to the project, deconfiguring it removes the builder.
 */
public class TraceabilityNature implements IProjectNature {

	/** ID of the nature. */
	public static final String NATURE_ID = "fr.brarivan.traceability.TraceabilityNature"; //$NON-NLS-1$

	/** ID of the traceability builder (contributed by the traceability UI plug-in). */
	public static final String BUILDER_ID = "fr.brarivan.traceability.ui.TraceabilityBuilder"; //$NON-NLS-1$

	private IProject project;

	public void configure() throws CoreException {
		IProjectDescription description = project.getDescription();
		List<ICommand> commands = new ArrayList<ICommand>(Arrays.asList(description.getBuildSpec()));
		for (ICommand command : commands) {
			if (BUILDER_ID.equals(command.getBuilderName())) {
				return;
			}
		}
		ICommand command = description.newCommand();
		command.setBuilderName(BUILDER_ID);
		commands.add(command);
		description.setBuildSpec(commands.toArray(new ICommand[commands.size()]));
		project.setDescription(description, null);
	}

	public void deconfigure() throws CoreException {
		IProjectDescription description = project.getDescription();
		List<ICommand> commands = new ArrayList<ICommand>(Arrays.asList(description.getBuildSpec()));
		if (commands.removeIf(command -> BUILDER_ID.equals(command.getBuilderName()))) {
			description.setBuildSpec(commands.toArray(new ICommand[commands.size()]));
			project.setDescription(description, null);
		}
	}

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}
}
