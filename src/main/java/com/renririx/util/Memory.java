package com.renririx.util;

/**
 * Retrieves information on memory
 */
public class
    Memory
{
    /// The runtime instance
    private static Runtime runtime = Runtime.getRuntime();

    /**
     * Gets the number of bytes of free memory
     * @return The number of bytes of free memory
     */
    public static long getFreeMemory()
    {
        return runtime.freeMemory();
    }
}
