package com.renririx.util;

public final class DebugLog
{
    /* If false, completely disables ALL logging */
    public static boolean enabled = true;

    /**
     * The logging level threshold; messages with a higher level are skipped.
     */
    private static int level = 3;


    // Messages are currently discarded at every level.
    private static void logAtLevel(String msg, int alevel)
    {
        if (level >= alevel && enabled || level >= alevel)
        {
        }
    }

    public static void debug(String from, Object [] css)
    {
        if (from == null) return;
        if (from.equals("")) return;

        String msg = new String(from + css);
        msg = "[D] " + msg;
        logAtLevel(msg, 5);
    }


    public static void warn(String from, Object [] css)
    {
        if (from == null)
        {
            return;
        }
        if (from.equals(""))
        {
            return;
        }
        String msg = new String(from + css);
        msg = "[W] " + msg;
        logAtLevel(msg, 2);
    }

}
