package unnamed;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Filters by the text after the last dot, compared case-insensitively against the extensions
 * array.
 */
public final class ExtensionFileFilter extends FileFilter
{
    /**
     * File extensions that we are looking for.
     */
    public String[] extensions;
    /**
     * Description of files.
     */
    private String description;
    /**
     * Display string for extension.
     */
    public String label;

    /**
     * Initializes a FileFilter for certain file extensions.
     * 
     * @param extensions
     *            file extensions to look for
     * @param description
     *            description to use
     * @param label
     *            to display in JFileChooser
     */
    public ExtensionFileFilter(String[] extensions, String description, String label)
    {
        // The extensions must be lowercase and without a leading dot, or they never match.
        this.extensions = extensions;
        this.description = description;
        this.label = label;
    }

    /**
     * Determines if a file is accepted by this filter. Accepts all directories and files with the accepted extensions.
     */
    @Override
    public final boolean accept(File f)
    {
        // Directories are always accepted so the chooser can still navigate.
        if (f.isDirectory())
        {
            return true;
        }
        String filename = f.getName();
        // Names without a dot are rejected.
        int i = filename.lastIndexOf('.');
        if (i == -1)
        {
            return false;
        }
        // Only the last suffix counts, so "a.tar.gz" is checked as "gz".
        String exten = filename.substring(i + 1).toLowerCase();
        boolean accept = false;
        for (int j = 0; j < extensions.length; j++)
        {
            if (exten.equals(extensions[j]))
            {
                accept = true;
                break;
            }
        }
        return accept;
    }

    /**
     * Get the file description for file view.
     */
    @Override
    public final String getDescription()
    {
        return description;

    }

    /**
     * String representation of this filter option.
     */
    @Override
    public final String toString()
    {
        // The label, not the description, is what appears wherever the filter is shown as a
        // string.
        return label;
    }
}
