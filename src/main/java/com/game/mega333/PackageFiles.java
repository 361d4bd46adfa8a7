package com.game.mega333;

/**
 * One entry of the shell file manifest.
 */
public class PackageFiles
{
    /**
     * Relative to the brand's shell folder, as data/a.txt; a name with .. is not fetched.
     */
    public String fileName;
    public String checksum;
}
