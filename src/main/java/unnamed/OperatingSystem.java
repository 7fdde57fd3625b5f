package unnamed;

/**
 * The operating systems that we are interested in.
 * 
 */
public enum OperatingSystem{ WINDOWS, MACOSX, LINUX, OTHER }
