/*
 * Mirrors ComponentHolder objects into a Swing tree model under a hidden root node, and passes the
 * JTree's selection and expansion events on to ToggleListener objects. Rows are found by identity
 * with a breadth-first search, so every change method first locates the holder's node and then
 * edits the model, which updates the display. The cell renderer asks the optional ImageProvider
 * for each row's icon. A beginUpdate and endUpdate count turns repainting off until the outermost
 * endUpdate.
 */
package app.awt.swing;

import java.awt.Component;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import app.awt.ComponentHolder;
import app.awt.ImageProvider;
import app.awt.ToggleHandler;
import app.awt.ToggleListener;
import app.document.DocumentViewer;

/**
 * A tree of ComponentHolder rows: each holder added is a top row, and the holders among its items
 * are its children. Selecting a row tells the listeners through onE, expanding through onC and
 * collapsing through onG; a deselected row is told through onF.
 */
public class ObjectTree extends JTree implements ToggleHandler {

	/**
	 * Never shown (setRootVisible(false)); each top row is a direct child of this node.
	 */
	private final DefaultMutableTreeNode root = new DefaultMutableTreeNode();
	private final DefaultTreeModel model = new DefaultTreeModel(root);
	/**
	 * ToggleListener objects; addListener skips null and duplicates.
	 */
	private final Vector listeners = new Vector();
	private ImageProvider imageProvider = null;
	/**
	 * Nesting depth of beginUpdate calls not yet matched by endUpdate.
	 */
	private int updates = 0;

	private ObjectTree(String name) {
		setName(name);
		setModel(model);
		setRootVisible(false);
		setShowsRootHandles(true);
		// The row text comes from the holder's getValue, not the holder itself; a non-null image
		// from the provider replaces the default folder or leaf icon.
		setCellRenderer(new DefaultTreeCellRenderer() {
			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row,
					boolean focus) {
				Object holder = ((DefaultMutableTreeNode) value).getUserObject();
				Object shown = holder instanceof ComponentHolder ? ((ComponentHolder) holder).getValue() : holder;
				super.getTreeCellRendererComponent(tree, shown, selected, expanded, leaf, row, focus);
				if (imageProvider != null && holder != null) {
					Image image = imageProvider.getImage(holder);
					if (image != null) {
						setIcon(new ImageIcon(image));
					}
				}
				return this;
			}
		});
		addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				// One event can carry several paths, for example the old row removed and the new
				// row added when the selection moves; rows without a holder are skipped.
				TreePath[] paths = e.getPaths();
				for (int i = 0;i < paths.length;i++) {
					ComponentHolder holder = holderOf(paths[i]);
					if (holder != null) {
						if (e.isAddedPath(paths[i])) {
							for (int l = 0;l < listeners.size();l++) {
								((ToggleListener) listeners.elementAt(l)).onE(holder);
							}
						}
						else {
							for (int l = 0;l < listeners.size();l++) {
								((ToggleListener) listeners.elementAt(l)).onF(holder);
							}
						}
					}
				}
			}
		});
		addTreeExpansionListener(new TreeExpansionListener() {
			public void treeExpanded(TreeExpansionEvent e) {
				// Unlike selection, the listeners are told even when the holder is null.
				ComponentHolder holder = holderOf(e.getPath());
				for (int l = 0;l < listeners.size();l++) {
					((ToggleListener) listeners.elementAt(l)).onC(holder);
				}
			}

			public void treeCollapsed(TreeExpansionEvent e) {
				ComponentHolder holder = holderOf(e.getPath());
				for (int l = 0;l < listeners.size();l++) {
					((ToggleListener) listeners.elementAt(l)).onG(holder);
				}
			}
		});
	}

	/**
	 * A tree for the viewer's panel of the given name.
	 */
	public static ToggleHandler create(DocumentViewer viewer, String name) {
		return new ObjectTree(name);
	}

	/**
	 * Null for a null path, a node of another class, or a user object that is not a
	 * ComponentHolder.
	 */
	private static ComponentHolder holderOf(TreePath path) {
		Object node = path != null ? path.getLastPathComponent() : null;
		Object holder = node instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) node).getUserObject() : null;
		return holder instanceof ComponentHolder ? (ComponentHolder) holder : null;
	}

	private DefaultMutableTreeNode nodeOf(ComponentHolder holder) {
		java.util.Enumeration e = root.breadthFirstEnumeration();
		while (e.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
			// Compared with ==, so an equal but distinct holder is not found; the first match in
			// breadth-first order is the shallowest.
			if (node.getUserObject() == holder) {
				return node;
			}
		}
		return null;
	}

	/**
	 * Recursive: a holder whose items are [h1, "x", h2] gets two child rows, and h1's own holder
	 * items become its children.
	 */
	private static DefaultMutableTreeNode build(ComponentHolder holder) {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(holder);
		Vector items = holder.getItems();
		if (items != null) {
			for (int i = 0;i < items.size();i++) {
				if (items.elementAt(i) instanceof ComponentHolder) {
					node.add(build((ComponentHolder) items.elementAt(i)));
				}
			}
		}
		return node;
	}

	/**
	 * Adds the holder as a top row.
	 */
	public void handleA(ComponentHolder holder) {
		model.insertNodeInto(build(holder), root, root.getChildCount());
		// The whole model is reloaded only for the first top row; later rows rely on the insert
		// event alone.
		if (root.getChildCount() == 1) {
			model.reload();
		}
	}

	/**
	 * Rebuilds the row of the holder from its items.
	 */
	public void handleB(ComponentHolder holder) {
		DefaultMutableTreeNode node = nodeOf(holder);
		if (node != null) {
			DefaultMutableTreeNode fresh = build(holder);
			node.removeAllChildren();
			// add takes the child out of fresh, so index 0 moves on to the next child each time;
			// the node itself stays, keeping its position and its holder.
			while (fresh.getChildCount() > 0) {
				node.add((DefaultMutableTreeNode) fresh.getChildAt(0));
			}
			model.nodeStructureChanged(node);
		}
	}

	/**
	 * Puts the new holder in the old one's row.
	 */
	public void handleAB(ComponentHolder oldHolder, ComponentHolder newHolder) {
		DefaultMutableTreeNode node = nodeOf(oldHolder);
		// An unknown old holder makes the new one a top row instead.
		if (node == null) {
			handleA(newHolder);
			return;
		}
		DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
		// The index is read before the removal so the new row takes the same position.
		int index = parent.getIndex(node);
		model.removeNodeFromParent(node);
		model.insertNodeInto(build(newHolder), parent, index);
	}

	/**
	 * Drops the child's row, and the rows under it.
	 */
	public void nodeRemoved(ComponentHolder parent, ComponentHolder child) {
		// Only the first row holding the child is removed.
		DefaultMutableTreeNode node = nodeOf(child);
		if (node != null) {
			model.removeNodeFromParent(node);
		}
	}

	/**
	 * Selects the holder's row.
	 */
	public void onE(ComponentHolder holder) {
		DefaultMutableTreeNode node = nodeOf(holder);
		if (node != null) {
			TreePath path = new TreePath(node.getPath());
			// If this changes the selection, the selection listener also tells the listeners
			// through onE.
			setSelectionPath(path);
			scrollPathToVisible(path);
		}
	}

	public void addListener(ToggleListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.addElement(listener);
		}
	}

	public void setImageProvider(ImageProvider provider) {
		this.imageProvider = provider;
		repaint();
	}

	public void makeVisible(int row) {
		scrollRowToVisible(row);
	}

	public int getRows() {
		return getRowCount();
	}

	public Rectangle getRowBounds2(int row) {
		return getRowBounds(row);
	}

	public void clear() {
		root.removeAllChildren();
		model.reload();
	}

	public boolean isScrollable() {
		return true;
	}

	public Component getComponent() {
		return this;
	}

	/**
	 * Changes between beginUpdate and the matching endUpdate are drawn once, at the end.
	 */
	public void beginUpdate() {
		updates++;
		setIgnoreRepaint(true);
	}

	public void endUpdate() {
		// An extra endUpdate does nothing. After two begins, the first end leaves the count at 1
		// with no repaint, and the second brings it to 0 and repaints.
		if (updates > 0 && --updates == 0) {
			setIgnoreRepaint(false);
			repaint();
		}
	}

	public void dispose() {
		// The listeners are dropped first, so none of them hears about the rows being cleared.
		listeners.removeAllElements();
		imageProvider = null;
		clear();
	}

	/**
	 * The height of all rows.
	 */
	public int getScrollPosition() {
		// The preferred height counts only the rows currently shown, so it grows when a row is
		// expanded.
		return getPreferredSize().height;
	}
}
