package fr.brarivan.dsl.viewpoint.collab.ui.api.wizards;

import fr.brarivan.dsl.viewpoint.business.api.session.Session;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.eresource.CDOResourceFolder;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Lists the paths of the repository seen through the location page's transaction and lets the user
 * choose one. The list is read through a new transaction of the same repository session, so that it
 * shows the latest commits.
 */
public class SelectRemoteResourcePage extends WizardPage {

	/** The session whose resource set the location page's transaction uses. */
	protected final Session session;

	private final String listLabel;

	private final List<String> resourcesPaths = new ArrayList<String>();

	private String resourcePath;

	private org.eclipse.swt.widgets.List pathList;

	/**
	 * Constructor.
	 * 
	 * @param session
	 *            the session of the wizard
	 * @param pageName
	 *            the page name
	 * @param text
	 *            the description of the page
	 * @param title
	 *            the label of the list of paths
	 */
	public SelectRemoteResourcePage(Session session, String pageName, String text, String title) {
		super(pageName);
		this.session = session;
		this.listLabel = title;
		setDescription(text);
		setPageComplete(false);
	}

	@Override
	public void createControl(Composite parent) {
		final Composite control = new Composite(parent, SWT.NONE);
		control.setLayout(new GridLayout(1, false));
		new Label(control, SWT.NONE).setText(listLabel);
		pathList = new org.eclipse.swt.widgets.List(control, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		pathList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		pathList.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int index = pathList.getSelectionIndex();
				resourcePath = index < 0 ? null : resourcesPaths.get(index);
				updatePageComplete();
			}
		});
		createAdditionalControls(control);
		fillPathList();
		setControl(control);
	}

	/**
	 * Lets sub-pages add their own fields under the list.
	 * 
	 * @param control
	 *            the page's composite, one column wide
	 */
	protected void createAdditionalControls(Composite control) {
		// no other field
	}

	/**
	 * Sets the transaction to browse and reads its paths again.
	 * 
	 * @param transaction
	 *            the location page's transaction, may be null when no connection was made
	 */
	public void setTransaction(CDOTransaction transaction) {
		resourcesPaths.clear();
		resourcePath = null;
		if (transaction != null && !transaction.isClosed()) {
			final Set<String> paths = new TreeSet<String>();
			final CDOTransaction newTransaction = transaction.getSession().openTransaction();
			try {
				computeResourcesPath(transaction, paths, newTransaction);
			} finally {
				newTransaction.close();
			}
			resourcesPaths.addAll(paths);
		}
		fillPathList();
		updatePageComplete();
	}

	/**
	 * Collects the paths offered: by default every resource of the repository.
	 * 
	 * @param activeTransaction
	 *            the location page's transaction
	 * @param resourcesPaths
	 *            the paths to fill
	 * @param newTransaction
	 *            a new transaction of the same session, closed after this call
	 */
	protected void computeResourcesPath(CDOTransaction activeTransaction, Set<String> resourcesPaths,
			CDOTransaction newTransaction) {
		collectResourcesPaths(newTransaction.getRootResource().getContents().iterator(), resourcesPaths);
	}

	private void collectResourcesPaths(Iterator<EObject> nodes, Set<String> resourcesPaths) {
		while (nodes.hasNext()) {
			final EObject node = nodes.next();
			if (node instanceof CDOResourceFolder) {
				collectResourcesPaths(new ArrayList<EObject>(((CDOResourceFolder) node).getNodes()).iterator(),
						resourcesPaths);
			} else if (node instanceof CDOResource) {
				resourcesPaths.add(((CDOResource) node).getPath());
			}
		}
	}

	private void fillPathList() {
		if (pathList != null && !pathList.isDisposed()) {
			pathList.setItems(resourcesPaths.toArray(new String[resourcesPaths.size()]));
		}
	}

	/** The page is complete once a path is chosen. */
	protected void updatePageComplete() {
		setPageComplete(resourcePath != null);
	}

	/**
	 * The chosen path, or null.
	 * 
	 * @return the path of the chosen repository node
	 */
	public String getResourcePath() {
		return resourcePath;
	}

	/**
	 * Chooses a path among those listed.
	 * 
	 * @param path
	 *            the path
	 */
	protected void selectResourcePath(String path) {
		int index = resourcesPaths.indexOf(path);
		if (index >= 0) {
			resourcePath = path;
			if (pathList != null && !pathList.isDisposed()) {
				pathList.select(index);
			}
		}
		updatePageComplete();
	}
}
