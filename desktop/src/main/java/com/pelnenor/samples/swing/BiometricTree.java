/*
 * Tree that groups BiometricRecords under one header node per record class beneath a hidden root.
 * Groups must be registered with addModalityGroup first; that list lives in the renderer, which
 * uses it for header icons, while getModalityRootNode uses it to create headers on demand. Adding
 * a record finds or creates its header, appends a Node and expands all rows; removing selected
 * records also drops headers left empty. Any collapse is vetoed while the lead selection is a
 * header.
 */
package com.pelnenor.samples.swing;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public final class BiometricTree extends JTree implements TreeWillExpandListener {

	private static final long serialVersionUID = 1L;

	private DefaultTreeModel treeModel;
	private BiometricTreeRenderer renderer;
	
	public class ModalityRootNode extends DefaultMutableTreeNode {
		private static final long serialVersionUID = 1700676002655452105L;

		private Class<? extends BiometricRecord> recordClass;
		
		public ModalityRootNode(String title, Class<? extends BiometricRecord> recordClass) {
			super(title);
			this.recordClass = recordClass;
		}
		
		public final Class<? extends BiometricRecord> getRecordClass() {
			return recordClass;
		}
	}

	public final class Node extends DefaultMutableTreeNode implements ChangeListener {
		private static final long serialVersionUID = 1700676002655452105L;

		private BiometricRecord record;
		
		public Node(BiometricRecord record) {
			super(record);
			this.record = record;
			// Each Node registers itself as a change listener on its record when built.
			record.addChangeListener(this);			
		}

		public BiometricRecord getRecord() {
			return record;
		}

		@Override
		public void stateChanged(ChangeEvent arg0) {
		}

		/**
		 * Hash and equality use the owning tree and the record, so two Nodes for the same record
		 * in one tree compare equal.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getOuterType().hashCode();
			result = prime * result + ((record == null) ? 0 : record.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Node other = (Node) obj;
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (record == null) {
				if (other.record != null)
					return false;
			} else if (!record.equals(other.record))
				return false;
			return true;
		}

		private BiometricTree getOuterType() {
			return BiometricTree.this;
		}		
		
	}

	
	public BiometricTree() {
		super();
		
		this.setRootVisible(false);
		
		this.treeModel = new DefaultTreeModel(new DefaultMutableTreeNode("root node, should be invisible"));
		this.setModel(treeModel);
		// A row height of 0 makes each row take its height from the renderer's preferred size.
		this.setRowHeight(0);
		// The renderer owns the modality group list that getModalityRootNode also reads.
		this.renderer = new BiometricTreeRenderer(new ArrayList<BiometricTreeModalityGroup>());
		
		this.addTreeWillExpandListener(this);
		
		this.setCellRenderer(renderer);
	}
	
	public void clear() {
		// Records are cleared first, then every header and record node is detached from the root.
		for (BiometricRecord record : getAllRecords()) {
			record.clear();
		}
		((DefaultMutableTreeNode)treeModel.getRoot()).removeAllChildren();
	}
	
	public void addModalityGroup(BiometricTreeModalityGroup group) {
		renderer.getModalityGroupList().add(group);
	}
	
	public DefaultMutableTreeNode[] getSelectedNodes() {
		TreePath[] paths = this.getSelectionPaths();
		List<DefaultMutableTreeNode> nodes = new ArrayList<DefaultMutableTreeNode>();
		if (paths != null) {
			for (int i = 0; i < paths.length; i++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
				// Header rows can be selected too; only record Nodes are returned.
				if (node instanceof Node) {
					nodes.add(node);
				}
			}
		}
		return nodes.toArray(new DefaultMutableTreeNode[nodes.size()]);
	}
	
	public BiometricRecord[] getSelectedRecords() {
		DefaultMutableTreeNode[] nodes = getSelectedNodes();
		BiometricRecord[] records = new BiometricRecord[nodes.length];
		for (int i = 0; i < nodes.length; i++) {
			if (nodes[i] instanceof Node) { 
				records[i] = ((Node) nodes[i]).getRecord();
			}
		}
		return records;		
	}
	
	public BiometricRecord[] getAllRecords() {
		Stack<TreeNode> nodeStack = new Stack<TreeNode>();
		nodeStack.push((TreeNode) treeModel.getRoot());
		ArrayList<BiometricRecord> records = new ArrayList<BiometricRecord>();
		// Depth-first walk with an explicit stack; children are pushed in order, so siblings come
		// out in reverse. The root is always pushed first, so the loop body runs at least once.
		do {
			TreeNode node = nodeStack.pop();
			if (node instanceof Node) {
				records.add(((Node)node).getRecord());
			}
			for (int i = 0; i < node.getChildCount(); i++) {
				nodeStack.push(node.getChildAt(i));
			}
		} while (nodeStack.size() > 0);		
		return records.toArray(new BiometricRecord[records.size()]);
	}
	
	public void removeSelectedRecords() {
		for (DefaultMutableTreeNode node : getSelectedNodes()) {
			DefaultMutableTreeNode parent = (DefaultMutableTreeNode)node.getParent();
			treeModel.removeNodeFromParent(node);
			// A header with no records left is removed as well; for example, removing the only
			// record of a group removes its header too.
			if (parent.getChildCount() == 0) {
				treeModel.removeNodeFromParent(parent);
			}
		}
	}
	
	public void addBiometricRecord(BiometricRecord record) {
		Node treeNode = new Node(record);
		final ModalityRootNode modalityRootNode = getModalityRootNode(record);
		addNode(modalityRootNode, treeNode);
		
		// getRowCount grows as rows expand, so the loop also reaches rows revealed by earlier
		// expansions.
		for (int i = 0; i < getRowCount(); i++) {
			expandRow(i);
		}		
	}
	
	@Override
	public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
	}
	
	@Override
	public void treeWillCollapse(TreeExpansionEvent e) throws ExpandVetoException {
		// Any collapse in the tree is vetoed while the lead selection is a header node; with no
		// lead selection, collapsing is allowed.
		TreePath leadPath = ((BiometricTree)e.getSource()).getLeadSelectionPath();
		if (leadPath == null) {
			return;
		}
		Object o = leadPath.getLastPathComponent();
		if (o != null && o instanceof ModalityRootNode) {
			throw new ExpandVetoException(e);
		}
	}
	
	public ModalityRootNode getModalityRootNode(BiometricRecord record) {
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) treeModel.getRoot();
		
		ModalityRootNode modalityRootNode;
		for (int i = 0; i < root.getChildCount(); i++) {
			// Root children are taken to be headers only; matching is by exact class, so a
			// subclass of a registered record class does not match.
			modalityRootNode = (ModalityRootNode) root.getChildAt(i);
			if (record.getClass() == modalityRootNode.getRecordClass()) {
				return modalityRootNode;
			}
		}
		
		// No header exists yet: create one from the first registered group for this exact class
		// and append it under the root.
		for (BiometricTreeModalityGroup group : renderer.getModalityGroupList()) {
			if (record.getClass() == group.getRecordClass()) {
				modalityRootNode = createModalityRootNode(group.getRecordClass(), group.getTitle());
				addNode((DefaultMutableTreeNode) treeModel.getRoot(), modalityRootNode);
				return modalityRootNode;
			}
		}

		throw new RuntimeException("Unknown record type. Add appropriate 'BiometricTreeModalityGroup' first."); //$NON-NLS-1$
	}
	
	private void addNode(DefaultMutableTreeNode parentNode, DefaultMutableTreeNode node) {
		treeModel.insertNodeInto(node, parentNode, parentNode.getChildCount());
		// Insertion directly under the hidden root is followed by a full structure refresh from
		// the root.
		if (parentNode == treeModel.getRoot()) {
			treeModel.nodeStructureChanged((TreeNode) treeModel.getRoot());
		}
	}
	
	private ModalityRootNode createModalityRootNode(Class<? extends BiometricRecord> recordClass, String title) {
		return new ModalityRootNode(title, recordClass);
	}
	
}
