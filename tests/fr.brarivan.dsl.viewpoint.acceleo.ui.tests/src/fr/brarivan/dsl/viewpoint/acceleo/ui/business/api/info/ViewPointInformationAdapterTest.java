/*
 * Checks that the information provider returned by the platform adapter manager for a diagram node
 * renders the node's semantic target through the first usable Acceleo template section of its
 * diagram description. The adaptable can be the node itself or an edit part whose
 * resolveSemanticElement answers the node. Each test creates and opens the workspace project
 * "info" and removes it afterwards. Templates are written as files in that project and referenced
 * by their workspace paths. The cases cover rendered text, section selection, the fallback text
 * when evaluation fails, and no provider when no template fits the target.
 */
package fr.brarivan.dsl.viewpoint.acceleo.ui.business.api.info;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import fr.brarivan.acceleo.tools.classloaders.AcceleoClassLoader;
import fr.brarivan.dsl.viewpoint.DDiagram;
import fr.brarivan.dsl.viewpoint.DNode;
import fr.brarivan.dsl.viewpoint.ViewpointFactory;
import fr.brarivan.dsl.viewpoint.description.DescriptionFactory;
import fr.brarivan.dsl.viewpoint.description.DiagramDescription;
import fr.brarivan.dsl.viewpoint.description.audit.TemplateInformationSection;
import fr.brarivan.dsl.viewpoint.ui.tools.api.views.informationview.InformationProvider;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.gmf.runtime.diagram.ui.editparts.IGraphicalEditPart;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The information of a diagram element, computed by the template its diagram description names,
 * as the information view gets it from the adapter manager.
 */
class ViewPointInformationAdapterTest {

	private IProject project;

	private EPackage semantic;

	@BeforeEach
	void createProjectAndSemanticElement() throws CoreException {
		// The project must exist and be open before template() creates files in it, and its name
		// matches the "/info/" prefix that template() returns.
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("info");
		project.create(null);
		project.open(null);
		semantic = EcoreFactory.eINSTANCE.createEPackage();
		semantic.setName("library");
		semantic.setNsURI("http://library");
	}

	@AfterEach
	void deleteProject() throws CoreException {
		// A forced delete also removes the template files, so the next test can create the same
		// project again.
		project.delete(true, null);
	}

	/**
	 * Writes the content as UTF-8 to a file at the project root and returns its workspace path, so
	 * "info.mt" gives "/info/info.mt"; creating a file that already exists throws, so each test
	 * uses distinct names.
	 */
	private String template(String name, String content) throws CoreException {
		project.getFile(name).create(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), true, null);
		return "/info/" + name;
	}

	/** A node showing the semantic element on a diagram whose description has these template sections. */
	private DNode nodeOnDiagram(String... templatePaths) {
		DiagramDescription description = DescriptionFactory.eINSTANCE.createDiagramDescription();
		// One section per path, in argument order;
		// firstSectionWithAFileAndATemplateForTheTargetWins depends on this order.
		for (String path : templatePaths) {
			TemplateInformationSection section = DescriptionFactory.eINSTANCE.createTemplateInformationSection();
			section.setTemplatePath(path);
			description.getInformationSections().add(section);
		}
		DDiagram diagram = ViewpointFactory.eINSTANCE.createDDiagram();
		diagram.setDescription(description);
		// The node points at the semantic package and is contained by the diagram, so the
		// description is found through the node's container.
		DNode node = ViewpointFactory.eINSTANCE.createDNode();
		node.setTarget(semantic);
		diagram.getOwnedDiagramElements().add(node);
		return node;
	}

	/**
	 * Asks for the adapter by class name and casts the result; loadAdapter answers null when no
	 * adapter applies, which noTemplateForTheTargetGivesNoProvider asserts.
	 */
	private static InformationProvider information(Object adaptable) {
		return (InformationProvider) Platform.getAdapterManager().loadAdapter(adaptable,
				InformationProvider.class.getName());
	}

	/**
	 * Every call on the proxy returns the element for resolveSemanticElement and null for anything
	 * else, so any proxied method with a primitive return type throws NullPointerException on
	 * unboxing.
	 */
	private static IGraphicalEditPart editPartOf(final EObject element) {
		return (IGraphicalEditPart) Proxy.newProxyInstance(IGraphicalEditPart.class.getClassLoader(),
				new Class<?>[] { IGraphicalEditPart.class },
				(proxy, method, args) -> "resolveSemanticElement".equals(method.getName()) ? element : null);
	}

	@Test
	void editPartInformationIsTheTemplateTextForTheTarget() throws CoreException {
		String path = template("info.mt",
				"<%script type=\"EPackage\" name=\"info\"%>\n<p>Package <%name%> (<%nsURI%>)</p>");
		DNode node = nodeOnDiagram(path);

		// Goes through the edit part proxy rather than the node, so the node is reached via
		// resolveSemanticElement.
		InformationProvider provider = information(editPartOf(node));

		assertEquals("<p>Package library (http://library)</p>", provider.getHTMLInformation());
		// a returned provider leaves the target's class loader preferred
		assertSame(semantic.getClass().getClassLoader(), AcceleoClassLoader.getPreferredLoader());
	}

	@Test
	void firstSectionWithAFileAndATemplateForTheTargetWins() throws CoreException {
		// Trace: missing.mt has no file, class.mt is for EClass while the target is an EPackage,
		// and first.mt fits, so the text is "first library" and second.mt is never used.
		String otherType = template("class.mt", "<%script type=\"EClass\" name=\"info\"%>class <%name%>");
		String first = template("first.mt", "<%script type=\"EPackage\" name=\"info\"%>first <%name%>");
		String second = template("second.mt", "<%script type=\"EPackage\" name=\"info\"%>second <%name%>");
		DNode node = nodeOnDiagram("/info/missing.mt", otherType, first, second);

		assertEquals("first library", information(node).getHTMLInformation());
	}

	@Test
	void templateThatCannotBeEvaluatedGivesTheElementClass() throws CoreException {
		// EPackage has no author feature, so this template cannot be evaluated on the target.
		String path = template("broken.mt", "<%script type=\"EPackage\" name=\"info\"%><%author%>");
		DNode node = nodeOnDiagram(path);

		InformationProvider provider = information(node);

		// The fallback is fixed HTML around the runtime class name of the target, not the template
		// text.
		assertEquals("<form> <p><span color=\"blue\">DDiagram element</span></p><p>"
				+ semantic.getClass().getName() + "</p></form>", provider.getHTMLInformation());
	}

	@Test
	void noTemplateForTheTargetGivesNoProvider() throws CoreException {
		// The only section is for EClass, and the target is an EPackage.
		String path = template("class.mt", "<%script type=\"EClass\" name=\"info\"%>class <%name%>");
		DNode node = nodeOnDiagram(path);

		assertNull(information(node));
		// the preferred class loader is cleared when no provider is found
		assertNull(AcceleoClassLoader.getPreferredLoader());
	}
}
