/*
 * Cell renderer for BiometricTree that draws header nodes with their group's icon and without
 * selection or focus highlight, and draws record nodes as default labels. The group list it holds
 * is the same one the tree appends to.
 */
package com.pelnenor.samples.swing;

import java.awt.Component;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

class BiometricTreeRenderer extends DefaultTreeCellRenderer {

	private static final long serialVersionUID = 5142188448596458449L;

	private List<BiometricTreeModalityGroup> modalityGroupList;
	
	
	public BiometricTreeRenderer(List<BiometricTreeModalityGroup> modalityGroupList) {
		this.modalityGroupList = modalityGroupList;
	}
	
	
	public List<BiometricTreeModalityGroup> getModalityGroupList() {
		return modalityGroupList;
	}


	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		boolean hf = hasFocus;
		boolean s = sel;
		// Headers are never drawn as selected or focused, even when they are.
		if (value instanceof BiometricTree.ModalityRootNode) {
			hf = false;
			s = false;
		}

		super.getTreeCellRendererComponent(tree, value, s, expanded, leaf, row, hf);
		// The one label is reused for every row, so the tooltip is cleared on each call and set
		// again only for headers.
		setToolTipText(null);

		if (value instanceof BiometricTree.ModalityRootNode) {
			setIcon(getIcon((BiometricTree.ModalityRootNode) value));
			setToolTipText("Hello world!"); //$NON-NLS-1$
		}
		
		return this;
	}

	/**
	 * Finds the icon by exact class match against the shared group list; a header whose class has
	 * no group throws.
	 */
	protected Icon getIcon(BiometricTree.ModalityRootNode node) {
		for (BiometricTreeModalityGroup group : modalityGroupList) {
			if (node.getRecordClass() == group.getRecordClass()) {
				return group.getIcon();
			}
		}
		throw new RuntimeException("Unknown record type. Add appropriate 'BiometricTreeModalityGroup' first."); //$NON-NLS-1$
	}

}
