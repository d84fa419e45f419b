package lorvarix.compound;

import java.util.Vector;

/**
 * Utility: flattens a directory tree into a Vector.
 */
public class TreeFlattener {

    /**
     * Flatten directory tree into Vector using in-order traversal.
     * 
     * Order: left subtree, node, right subtree (in-order traversal).
     * 
     * @param root The root of the directory tree
     * @return Vector of DirectoryEntry objects in traversal order
     */
    public static Vector flatten(DirectoryEntry root) {
        Vector result = new Vector();
        // Recursion depth equals tree height, so a one-sided chain recurses once per entry.
        flattenInto(result, root);
        return result;
    }

    /**
     * Helper: recursively traverse tree and add to Vector.
     * 
     * @param result Vector to append to
     * @param entry Current entry to process
     */
    private static void flattenInto(Vector result, DirectoryEntry entry) {
        // Reached only for a null root, since children are null-checked before recursing;
        // flatten(null) then returns an empty Vector.
        if (entry == null) {
            return;
        }

        // In-order traversal: left subtree
        if (entry.left != null) {
            flattenInto(result, entry.left);
        }

        // Visit current node
        result.addElement(entry);

        // In-order traversal: right subtree  
        if (entry.right != null) {
            flattenInto(result, entry.right);
        }
    }
}
