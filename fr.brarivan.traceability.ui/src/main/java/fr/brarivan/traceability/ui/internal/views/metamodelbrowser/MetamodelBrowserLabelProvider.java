/*
 * Supplies the icons and labels of the metamodel browser tree. Strings are shown as they are with
 * a fixed toggle icon, EObjects take their icon from the traceability image registry, and EClass
 * labels combine the class name, its instance count in the view's current input and its direct
 * supertypes. Anything else falls back to the EMF adapter-factory provider. Counts go through
 * InstanceCounter, keyed on the class and the input's root container.
 */
package fr.brarivan.traceability.ui.internal.views.metamodelbrowser;

import fr.brarivan.traceability.ui.internal.util.TraceabilityImageRegistry;

import java.util.Iterator;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.edit.ui.provider.AdapterFactoryLabelProvider;
import org.eclipse.swt.graphics.Image;

public class MetamodelBrowserLabelProvider extends AdapterFactoryLabelProvider {

    /**
     * Read on every EClass label to fetch the view's current input; when that input is null, every
     * count shows as 0.
     */
    private MetamodelBrowserView metamodelView;

    public MetamodelBrowserLabelProvider(AdapterFactory adapterFactory,
            MetamodelBrowserView metamodelView) {
        super(adapterFactory);
        this.metamodelView = metamodelView;
    }

    @Override
    public Image getImage(Object object) {
        Image image;
        if (object instanceof String) {
            image = TraceabilityImageRegistry.INSTANCE
                    .getImage("images/icons/traceabilityToggle.gif"); //$NON-NLS-1$
        } else {
            if (object instanceof EObject) {
                image = TraceabilityImageRegistry.INSTANCE.getImage((EObject)object);
            } else {
                image = super.getImage(object);
            }
        }
        return image;
    }

    @Override
    public String getText(Object object) {
        String text;
        if (object instanceof String) {
            text = (String)object;
        } else {
            if (object instanceof EClass) {
                int instances = this.countInstances((EClass)object);
                StringBuilder labelBuilder = new StringBuilder();
                labelBuilder.append(((EClass)object).getName());
                // For example, an EClass "Task" with 3 instances and supertypes Named and Element
                // gives "Task (3) -> Named, Element"; with no supertypes, just "Task (3)".
                labelBuilder.append(" (").append(instances).append(')'); //$NON-NLS-1$
                if (((EClass)object).getESuperTypes().size() > 0) {
                    labelBuilder.append(" -> "); //$NON-NLS-1$
                    Iterator<EClass> superTypes = ((EClass)object).getESuperTypes().iterator();
                    while (superTypes.hasNext()) {
                        EClass superType = superTypes.next();
                        labelBuilder.append(superType.getName());
                        // The separator goes only between names, so the label never ends with a
                        // comma.
                        if (superTypes.hasNext()) {
                            labelBuilder.append(", "); //$NON-NLS-1$
                        }
                    }
                }
                text = labelBuilder.toString();
            } else {
                text = super.getText(object);
            }
        }
        return text;
    }

    private int countInstances(EClass clazz) {
        EObject currentInput = metamodelView.getEObjectInput();
        int count;
        if (currentInput == null) {
            count = 0;
        } else {
            // Counting starts from the root container rather than the input itself, so instances
            // anywhere in the input's containment tree are counted.
            EObject inputRoot = EcoreUtil.getRootContainer(currentInput);
            count = InstanceCounter.countInstances(clazz, inputRoot);
        }
        return count;
    }
}
