package fr.brarivan.traceability.ui.internal.views.actions;

import fr.brarivan.traceability.ui.TraceabilityUIMessages;
import fr.brarivan.traceability.ui.TraceabilityUIPlugin;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * An action for toggling traceability at the EObject level.
 * 
 * 
 */
public class ToggleEObjectTraceability extends Action {

    private static final String PREFERENCE_KEY_ENABLE_EOBJECT_TRACEABILITY = "fr.brarivan.traceability.ui.toggle.eobject.traceability"; //$NON-NLS-1$

    private static final boolean DEFAULT_ENABLE_EOBJECT_TRACEABILITY = false;

    /**
     * The setting is stored in the instance scope under the UI plugin's node, so it applies to the
     * current workspace.
     */
    private static final IEclipsePreferences PREFERENCES_SCOPE = new InstanceScope().getNode("fr.brarivan.traceability.ui");

    /**
     * The action starts checked when the stored setting enables EObject level traceability.
     */
    public ToggleEObjectTraceability() {
        setChecked(isEObjectTraceabilityEnabled());
    }

    /**
     * {@inheritDoc}
     */
    public void run() {
        // With the check-box style, the checked state has already been toggled when run() is
        // called, so isChecked() gives the new value.
        PREFERENCES_SCOPE.putBoolean(PREFERENCE_KEY_ENABLE_EOBJECT_TRACEABILITY, isChecked());
    }

    /**
     * {@inheritDoc}
     */
    public ImageDescriptor getImageDescriptor() {
        return TraceabilityUIPlugin.getImageDescriptor("images/icons/toggleEObjectTraceability.gif"); //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     */
    public String getToolTipText() {
        return TraceabilityUIMessages.getString("TraceabilityViewsActions.ToggleEObjectTraceability"); //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     */
    public int getStyle() {
        // The check-box style is what makes isChecked() track the user's toggling.
        return IAction.AS_CHECK_BOX;
    }

    /**
     * Returns false if EObject level traceability is disabled.
     * 
     * Note : default value is false.
     * 
     * @return false if EObject level traceability is disabled.
     */
    public static boolean isEObjectTraceabilityEnabled() {
        // This returns false when the key has never been stored.
        return PREFERENCES_SCOPE.getBoolean(PREFERENCE_KEY_ENABLE_EOBJECT_TRACEABILITY,
                DEFAULT_ENABLE_EOBJECT_TRACEABILITY);
    }
}
