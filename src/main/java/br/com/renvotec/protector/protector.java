/*
 * Static helpers: one rotates each ASCII letter 13 places within its case and leaves other
 * characters alone, so applying it twice restores the input; the other deletes a file or directory
 * tree, contents first.
 */
package br.com.renvotec.protector;

import java.io.File;
import java.io.Serializable;

public class protector implements Serializable {

    private static final long serialVersionUID = -5201718309941453920L;

    public static String rot13(final String phrase) {
        char c;
        String temp = "";

        for (int i = 0; i < phrase.length(); ++i) {
            // Letters a to m move forward 13 and n to z move back 13, so 'a' becomes 'n' and 'n'
            // becomes 'a'.
            if ((c = phrase.charAt(i)) >= 'a' && c <= 'm') {
                c += 13;

            } else if (c >= 'A' && c <= 'M') {
                c += 13;

            } else if (c >= 'n' && c <= 'z') {
                c -= 13;

            } else if (c >= 'N' && c <= 'Z') {
                c -= 13;
            }
            temp += c;
        }
        return temp;
    }

    public static boolean deleteRecursive(final File file) {
        if (file.isDirectory()) {
            String[] children;
            children = file.list();

            for (int i = 0; i < children.length; i++) {
                boolean success;
                File temp;
                temp = new File(file, children[i]);

                success = deleteRecursive(temp);

                // stop at the first child that could not be removed
                if (!success) {
                    // A child whose delete failed but which no longer exists counts as removed;
                    // only one still present stops the walk.
                    if (temp.exists()) {
                        return false;
                    }
                }
            }
        }
        // A directory is deleted only after its contents, because File.delete fails on a non-empty
        // directory.
        return file.delete();
    }

}
