package com.pelnenor.samples.settings;

import com.pelnenor.samples.connection.ConnectionSettingsPanel;
import com.pelnenor.samples.faces.FacesMatcherSettingsPanel;
import com.pelnenor.samples.irises.IrisesExtractorSettingsPanel;
import com.pelnenor.samples.irises.IrisesMatcherSettingsPanel;
import com.pelnenor.samples.matching.MatcherSettingsPanel;
import com.pelnenor.samples.palms.PalmsMatcherSettingsPanel;
import com.pelnenor.samples.wizard.PanelStack;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * All settings pages in one screen: a tree of groups and pages on the left ("Database/Connection",
 * "Extraction/Irises", "Matching/General", "Matching/Faces", "Matching/Irises", "Matching/Palms"),
 * the chosen page on the right. OK saves every page and closes the screen, Cancel closes it
 * without saving, Default loads the defaults into the page shown.
 */
public final class SettingsManagerPanel extends JPanel implements ActionListener, TreeSelectionListener {

	private static final long serialVersionUID = 1L;

	/**
	 * A page in the tree: the key its path ends with and the page itself.
	 */
	private static final class Page {

		private final String key;
		private final SettingsPanel panel;

		Page(String key, SettingsPanel panel) {
			this.key = key;
			this.panel = panel;
		}

		@Override
		public String toString() {
			return panel.getDisplayName();
		}
	}

	private final DefaultMutableTreeNode root = new DefaultMutableTreeNode("Settings");
	private final List<DefaultMutableTreeNode> pageNodes = new ArrayList<DefaultMutableTreeNode>();
	private final JTree tree = new JTree(new DefaultTreeModel(root));
	private final CardLayout cards = new CardLayout();
	private final JPanel cardPanel = new JPanel(cards);
	private final JLabel titleLabel = new JLabel();
	private final JButton okButton = new JButton("OK");
	private final JButton cancelButton = new JButton("Cancel");
	private final JButton defaultButton = new JButton("Default");
	private Page activePage;

	public SettingsManagerPanel() {
		initGUI();
		addPage("Database", "Connection", new ConnectionSettingsPanel());
		addPage("Extraction", "Irises", new IrisesExtractorSettingsPanel());
		addPage("Matching", "General", new MatcherSettingsPanel());
		addPage("Matching", "Faces", new FacesMatcherSettingsPanel());
		addPage("Matching", "Irises", new IrisesMatcherSettingsPanel());
		addPage("Matching", "Palms", new PalmsMatcherSettingsPanel());
		((DefaultTreeModel) tree.getModel()).reload();
		setActivePanel("Database/Connection");
	}

	private void initGUI() {
		setLayout(new BorderLayout());
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.addTreeSelectionListener(this);
		JScrollPane treeScrollPane = new JScrollPane(tree);
		treeScrollPane.setPreferredSize(new Dimension(200, 300));
		add(treeScrollPane, BorderLayout.WEST);

		JPanel pagePanel = new JPanel(new BorderLayout());
		titleLabel.setFont(new Font("Tahoma", Font.BOLD, 14));
		titleLabel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
		pagePanel.add(titleLabel, BorderLayout.NORTH);
		pagePanel.add(new JScrollPane(cardPanel), BorderLayout.CENTER);
		add(pagePanel, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(defaultButton);
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		defaultButton.addActionListener(this);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		add(buttonPanel, BorderLayout.SOUTH);
	}

	private void addPage(String group, String key, SettingsPanel panel) {
		DefaultMutableTreeNode groupNode = findChild(root, group);
		if (groupNode == null) {
			groupNode = new DefaultMutableTreeNode(group);
			root.add(groupNode);
		}
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(new Page(key, panel));
		groupNode.add(node);
		cardPanel.add(panel.getPanel(), String.valueOf(pageNodes.size()));
		pageNodes.add(node);
	}

	/**
	 * The child named so: a group by its name, a page by its key; null when there is none.
	 */
	private static DefaultMutableTreeNode findChild(DefaultMutableTreeNode node, String name) {
		for (int i = 0; i < node.getChildCount(); i++) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
			Object value = child.getUserObject();
			if (value instanceof Page ? ((Page) value).key.equals(name) : name.equals(value)) {
				return child;
			}
		}
		return null;
	}

	/**
	 * Shows the page at the path, such as "Database/Connection"; a group's path, such as
	 * "Matching", shows its first page.
	 */
	public void setActivePanel(String path) {
		setActivePanel(path, false);
	}

	/**
	 * As {@link #setActivePanel(String)}; with expandAll every group of the tree is opened, else
	 * only the group of the page shown.
	 */
	public void setActivePanel(String path, boolean expandAll) {
		DefaultMutableTreeNode node = root;
		for (String name : path.split("/")) {
			node = findChild(node, name);
			if (node == null) {
				throw new IllegalArgumentException("No settings page at " + path);
			}
		}
		while (!node.isLeaf()) {
			node = (DefaultMutableTreeNode) node.getFirstChild();
		}
		if (expandAll) {
			for (int i = 0; i < tree.getRowCount(); i++) {
				tree.expandRow(i);
			}
		}
		TreePath treePath = new TreePath(node.getPath());
		tree.setSelectionPath(treePath);
		tree.scrollPathToVisible(treePath);
	}

	/**
	 * A group chosen in the tree shows its first page.
	 */
	@Override
	public void valueChanged(TreeSelectionEvent e) {
		TreePath path = e.getNewLeadSelectionPath();
		if (path == null) {
			return;
		}
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
		if (!(node.getUserObject() instanceof Page)) {
			tree.setSelectionPath(path.pathByAddingChild(node.getFirstChild()));
			return;
		}
		activePage = (Page) node.getUserObject();
		titleLabel.setText(activePage.panel.getDisplayName());
		cards.show(cardPanel, String.valueOf(pageNodes.indexOf(node)));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == okButton) {
			save();
		} else if (e.getSource() == cancelButton) {
			PanelStack.getInstance().popPanel();
		} else if (e.getSource() == defaultButton && activePage != null) {
			activePage.panel.loadDefaultSettings();
		}
	}

	/**
	 * Saves the pages in order; a page that refuses is shown and the screen stays open.
	 */
	private void save() {
		for (DefaultMutableTreeNode node : pageNodes) {
			if (!((Page) node.getUserObject()).panel.saveSettings()) {
				tree.setSelectionPath(new TreePath(node.getPath()));
				return;
			}
		}
		PanelStack.getInstance().popPanel();
	}
}
