package lorvarix.compound;

/**
 * A node of a compound file's directory tree: its siblings to the left and right.
 */
public class DirectoryEntry {

    public DirectoryEntry left;
    public DirectoryEntry right;
}
