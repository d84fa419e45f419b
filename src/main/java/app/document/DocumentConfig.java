/*
 * Keeps named sets of typed viewer settings, each set held as parallel arrays with one array per
 * value type and slots addressed by option objects. Each typed option takes the next slot from its
 * type's static counter when built and registers itself in a static list. ensureInitialized then
 * sizes and fills the shared default arrays from those options, so options must exist before the
 * first initialization. loadConfig sizes a store's arrays, resets it to the defaults and caches it
 * by name in instances, and the static getters fall back to the defaults when no store is cached
 * under a name. Parameters flow from an AppletCallback through each option's parseFrom,
 * lookupValue and validator into the typed setters, and every setter clears cachedText.
 */
package app.document;

import java.awt.Color;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import app.util.ArrayUtils;
import app.util.ConfigStore;
import app.util.GeneralUtil;

import valritor.logging.jiLogManager;
import valritor.util.AppletCallback;
import valritor.util.StringUtil;

/**
 * The static half holds the option registry, the slot counters and the shared defaults; the
 * instance half holds one set of values. loadConfig uses a ConfigStore as the concrete instance.
 */
public abstract class DocumentConfig
{
    /**
     * Registered options in the order they were built. parseParameters, describeChanges, toString,
     * hasOption and findOption all walk this list, so its order sets the order of parsing and
     * output. Options whose class overrides register to add to hiddenOptions are not in it.
     */
    static Vector allOptions = new Vector();
    /**
     * Read only by copyDefaults, so hidden options still get their slots filled in the default
     * arrays even though nothing lists or parses them.
     */
    private static Vector hiddenOptions = new Vector();

    /**
     * Slot counters: each typed option constructor post-increments exactly one of these and keeps
     * the old value as its index. For example, the third BooleanOption built gets index 2 and
     * leaves booleanCount at 3. allocateValues and copyDefaults size their arrays from these
     * counts when they run.
     */
    protected static int booleanCount = 0;
    protected static int integerCount = 0;
    protected static int stringCount = 0;
    protected static int stringArrayCount = 0;
    protected static int doubleCount = 0;
    protected static int colorCount = 0;
    protected static int longCount = 0;
    protected static int enumCount = 0;

    // viewer parameter values
    private boolean[] booleanValues = null;
    /**
     * Default arrays are static and shared by every config. copyDefaults fills them,
     * resetToDefaults copies from them, and each option's isChanged compares against them. They
     * stay null until ensureInitialized has run.
     */
    protected static boolean[] defaultBooleans = null;
   
    /**
     * The group id arrays list the slot indices whose option reports isGroupMember as true.
     * describeChanges skips those options. ensureInitialized assigns the arrays, so isGroupMember
     * must not be called before then.
     */
    private static int[] booleanGroupIds;

    private int[] integerValues = null;
    protected static int[] defaultIntegers = null;
    
    private static int[] integerGroupIds;

    private String[] stringValues = null;
    protected static String[] defaultStrings = null;
    
    private static int[] stringGroupIds;

    private String[][] stringArrayValues = null;
    protected static String[][] defaultStringArrays = null;
    
    /**
     * StringArrayOption.isGroupMember searches this array with Arrays.binarySearch, so its entries
     * must stay in ascending order. The other types scan their arrays linearly.
     */
    private static int[] stringArrayGroupIds;

    private double[] doubleValues = null;
    protected static double[] defaultDoubles = null;
    
    private static int[] doubleGroupIds;

    /**
     * Each slot holds a ColorSetting rather than a bare Color, so a color can be stored as an RGB
     * value or as the keyword "none" with no Color.
     */
    private ColorSetting[] colorValues = null;
    protected static Color[] defaultColors = null;

    private static int[] colorGroupIds;
    /**
     * Its monitor serializes ensureInitialized, and its flag records that the group and default
     * arrays are built.
     */
    private static InitState initState = new InitState();
    /**
     * Maps config name to cached ConfigStore. loadConfig and release lock the table itself, while
     * getConfig reads it under the class lock.
     */
    protected static Hashtable instances = new Hashtable();

    /**
     * Used as the key in instances and as the context for log lines.
     */
    protected String configName;
    /**
     * Every setter and resetToDefaults set this to null whenever a value changes.
     */
    private String cachedText;
    private static boolean ready = true;

    /**
     * Builds a config with no name, which loadConfig never caches.
     */
    protected DocumentConfig()
    {
        this(null);
    }

    /**
     * Every value array starts null, so this must run before resetToDefaults or any getter. Array
     * lengths are fixed from the counters at this moment.
     */
    private void allocateValues()
    {
        colorValues = new ColorSetting[colorCount];
        booleanValues = new boolean[booleanCount];
        doubleValues = new double[doubleCount];
        integerValues = new int[integerCount];
        stringValues = new String[stringCount];
        stringArrayValues = new String[stringArrayCount][];
        longValues = new long[longCount];
        enumValues = new int[enumCount];
    }

    /**
     * Runs the one-time static setup so the default arrays exist. Any exception is printed and
     * swallowed, so the constructor always completes. The value arrays are not sized here;
     * loadConfig does that.
     */
    protected DocumentConfig(String configName)
    {
        this.configName = configName;

        try
        {
            ensureInitialized();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same as loadConfig(configName, true), so a non-null name is always cached.
     */
    public static synchronized ConfigStore loadConfig(String configName)
    {
        return loadConfig(configName, true);
    }

    /**
     * Synchronized on the class, which is the lock getConfig holds. A lookup followed by a load in
     * getConfig is therefore one atomic step. A new store replaces any earlier entry under the
     * same name.
     */
    public static synchronized ConfigStore loadConfig(String configName,
            boolean cache)
    {
        ConfigStore config = new ConfigStore(configName);

        ((DocumentConfig) config).allocateValues();

        // Must follow allocateValues, because resetToDefaults loops over the instance arrays and
        // would fail on null arrays.
        config.resetToDefaults();

        // A null name is never cached, since a Hashtable cannot take a null key.
        if (configName != null && cache && instances != null)
        {
            synchronized (instances)
            {
                instances.put(configName, config);
            }
        }

        return config;
    }

    public static ConfigStore getConfig(String configName)
    {
        return getConfig(configName, false);
    }

    /**
     * Looks up a cached config. With load set, a missing name is created and cached. A null name
     * yields a fresh uncached config when load is set, and null otherwise. For example,
     * getConfig("a", false) on an empty cache returns null, which the static getters read as "use
     * the defaults".
     */
    public static ConfigStore getConfig(String configName, boolean load)
    {
        ConfigStore config = null;
        if (configName != null)
        {
            if (instances != null)
            {
                // Holding the class lock across get and loadConfig means two threads asking for
                // the same missing name both receive the one instance that gets cached.
                synchronized (DocumentConfig.class)
                {
                    config = (ConfigStore) instances.get(configName);

                    if (config == null && load)
                    {
                        config = loadConfig(configName, true);
                    }
                }
            }
        }
        else if (load)
        {
            config = loadConfig(null, false);
        }

        return config;
    }

    /**
     * Copies slot by slot through the setters, so each value passes the setters' range checks and
     * clears cachedText. Colors go through setColorValue, which wraps each one in a new
     * ColorSetting. Loop bounds come from this config's arrays. A null source changes nothing.
     */
    public final void copyFrom(DocumentConfig config)
    {
        if (config != null)
        {
            for (int i = 0; i < this.booleanValues.length; i++)
            {
                this.setBoolean(i, config.getBoolean(i));
            }
            for (int i = 0; i < this.integerValues.length; i++)
            {
                this.setIntegerValue(i, config.getIntegerValue(i));
            }
            for (int i = 0; i < this.stringValues.length; i++)
            {
                this.setStringValue(i, config.getStringValue(i));
            }
            for (int i = 0; i < this.colorValues.length; i++)
            {
                this.setColorValue(i, config.getColorEntry(i));
            }
            for (int i = 0; i < this.doubleValues.length; i++)
            {
                this.setDoubleValue(i, config.getDoubleValue(i));
            }
            for (int i = 0; i < this.longValues.length; i++)
            {
                this.setLongValue(i, config.getLongValue(i));
            }    
            for (int i = 0; i < this.enumValues.length; i++)
            {
                this.setEnumValue(i, config.getEnumValue(i));
            }
            // Each string array gets a new outer array, so a later in-place change to an element
            // slot in one config does not show in the other. A null array stays null.
            for (int i = 0; i < this.stringArrayValues.length; i++)
            {
                String[] stringArrayValue = config.getStringArrayValue(i);                
                if (stringArrayValue == null)
                {
                    this.setStringArrayValue(i, null);
                }
                else
                {
                    String[] sArray = new 
                        String[stringArrayValue.length];
                    
                    System.arraycopy(stringArrayValue, 0, sArray, 0,
                        stringArrayValue.length);     
                    this.setStringArrayValue(i, sArray);                        
                }                                                               
            }
        }
    }
    
    /**
     * Unlike the other index getters, this has no range check or catch, so a bad index throws.
     */
    protected boolean getBoolean(int index)
    {
        return booleanValues[index];
    }

    protected boolean isEnumValue(int index, int value)
    {
        return (enumValues[index] == value);
    }

    /**
     * Does nothing when no config is cached under the name, because getConfig is called without
     * load and so never creates one.
     */
    public static void setBooleanOption(String configName,
            BooleanOption option, boolean value)
    {
        DocumentConfig config = getConfig(configName);

        if (config != null)
        {
            config.setBoolean(option.index, value);
        }
    }

    /**
     * Without a cached config, ensureInitialized runs first so the default array exists even if no
     * config was ever built.
     */
    protected final static boolean getBoolean(String configName, int index)
    {
        DocumentConfig config = getConfig(configName);
        
        if (config != null)
        {
            return config.getBoolean(index);
        }
        else
        {
            ensureInitialized();
            
            return defaultBooleans[index];
        }
    }

    /**
     * Compares the stored choice index against value; with no cached config it compares the
     * default index instead.
     */
    protected final static boolean isEnumValue(String configName, int index,
            int value)
    {
        DocumentConfig config = getConfig(configName);          

        if (config != null)
        {
            return config.isEnumValue(index, value);
        }
        else
        {
            ensureInitialized();
            
            return defaultEnums[index] == value;
        }
    }

    /**
     * Reads the cached config's value, or the option's default when nothing is cached under the
     * name.
     */
    public static String getStringOption(String configName, StringOption option)
    {
        return getStringValue(configName, option.index);
    }

    protected static String getStringValue(String configName, int index)
    {
        DocumentConfig config = getConfig(configName);          

        if (config != null)
        {
            return config.getStringValue(index);
        }
        else
        {
            ensureInitialized();
            
            return defaultStrings[index];
        }
    }

    /**
     * A null name is ignored. A name with no cached config also does nothing, because getConfig
     * does not load.
     */
    public final static void releaseConfig(String configName)
    {
        if (configName != null)
        {
            DocumentFlags config = getConfig(configName);

            if (config != null)
            {
                config.release();
            }
        }
    }

    /**
     * Removes the config from the cache and drops only the boolean, string and integer arrays. The
     * other types keep their values. Afterwards getStringValue and getIntegerValue fall into their
     * catch blocks and return null and 0.
     */
    public final void release()
    {
        logTrace(configName, "Releasing config resources");

        synchronized (instances)
        {
            instances.remove(configName);
        }

        booleanValues = null;
        stringValues = null;
        integerValues = null;
    }

    /**
     * An empty static hook that subclasses may hide. No code in this class calls it.
     */
    protected static void initHook()
    {
    };

    /**
     * An index at or above booleanCount is ignored. There is no try block here, so a negative
     * index throws.
     */
    protected void setBoolean(int param, boolean value)
    {
        if (param < booleanCount)
        {
            cachedText = null;
            booleanValues[param] = value;
        }
    }

    /**
     * Stores a copy of the setting, so the caller's object is not kept. null is stored as null. An
     * out-of-range index is ignored, and any exception, such as one from a negative index, is
     * swallowed.
     */
    protected void setColorValue(int param, ColorSetting value)
    {
        try
        {
            if (param < colorCount)
            {
                cachedText = null;

                colorValues[param] = (value == null) ? null
                        : new ColorSetting(value);
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * new String gives a distinct object, so StringOption.isChanged cannot rely on identity and
     * falls back to equals.
     */
    protected void setStringValue(int param, String value)
    {
        try
        {
            if (param < stringCount)
            {
                cachedText = null;

                if (value == null)
                {
                    stringValues[param] = null;
                }
                else
                {
                    stringValues[param] = new String(value);
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Returns null for an index at or above stringCount. A negative index throws inside the try,
     * and the catch also leaves null.
     */
    protected String getStringValue(int index)
    {
        String value = null;

        try
        {
            if (index >= stringCount)
            {
                value = null;
            }
            else
            {
                value = stringValues[index];
            }
        }
        catch (Exception e)
        {
        }

        return value;
    }

    /**
     * With a cached config this returns the stored Color, which is null for a "none" setting.
     * Otherwise it returns the option's default Color.
     */
    public static Color getColorFor(String configName, ColorOption option)
    {
        DocumentConfig config = getConfig(configName);
        
        if (config != null)
        {
            return config.getColorValue(option.index);
        }
        else
        {
            ensureInitialized();
            
            return defaultColors[option.index];
        }
    }

    public Color getColor(ColorOption option)
    {
        return getColorValue(option.index);
    }

    /**
     * Returns null when the slot is empty or holds only a keyword.
     */
    protected Color getColorValue(int param)
    {
        ColorSetting setting = getColorEntry(param);

        return (setting == null) ? null : setting.colorValue;
    }

    protected ColorSetting getColorEntry(int param)
    {
        ColorSetting value = null;

        try
        {
            if (param >= colorCount)
            {
                value = null;
            }
            else
            {
                value = colorValues[param];
            }
        }
        catch (Exception e)
        {
        }

        return value;
    }

    /**
     * Returns the cached config's value, or the option's default when no config is cached under
     * the name.
     */
    public static long getLongFor(String configName, LongOption option)
    {
        DocumentConfig config = getConfig(configName);
        
        if (config != null)
        {
            return config.getLongValue(option.index);
        }
        else
        {
            ensureInitialized();
            
            return defaultLongs[option.index];
        }
    }

    public long getLong(LongOption option)
    {
        return getLongValue(option.index);
    }

    public void setLong(LongOption option, long value)
    {
        setLongValue(option.index, value);
    }

    /**
     * Ignores an index at or above longCount and swallows any other exception.
     */
    protected void setLongValue(int param, long value)
    {
        try
        {
            if (param < longCount)
            {
                cachedText = null;

                longValues[param] = value;
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Returns 0 for an index out of range or a negative index.
     */
    protected long getLongValue(int param)
    {
        long value = 0l;

        try
        {
            if (param >= longCount)
            {
                value = 0l;
            }
            else
            {
                value = longValues[param];
            }
        }
        catch (Exception e)
        {
        }

        return value;
    }

    protected void setIntegerValue(int param, int value)
    {
        try
        {
            if (param < integerCount)
            {
                cachedText = null;

                integerValues[param] = value;
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Returns the default from the shared array when no config is cached under the name.
     */
    protected static int getInteger(String configName, int index)
    {
        DocumentConfig config = getConfig(configName);
        
        if (config != null)
        {
            return config.getIntegerValue(index);
        }
        else
        {
            ensureInitialized();
            
            return defaultIntegers[index];
        }
    }

    /**
     * Returns 0 for an index out of range; a negative index also ends in the catch and returns 0.
     */
    protected int getIntegerValue(int index)
    {
        int value = 0;

        try
        {
            if (index >= integerCount)
            {
                value = 0;
            }
            else
            {
                value = integerValues[index];
            }
        }
        catch (Exception e)
        {
        }

        return value;
    }

    /**
     * Stores the caller's array reference without copying it, so later edits to that array show
     * through this config.
     */
    private void setStringArrayValue(int param, String[] value)
    {
        try
        {
            if (param < stringArrayCount)
            {
                cachedText = null;

                stringArrayValues[param] = value;
            }
        }
        catch (Exception e)
        {
        }
    }

    protected String[] getStringArrayValue(int index)
    {
        String[] value = null;

        try
        {
            if (index >= stringArrayCount)
            {
                value = null;
            }
            else
            {
                value = stringArrayValues[index];
            }
        }
        catch (Exception e)
        {
        }

        return value;
    }

    /**
     * Returns null for negative indices, for a slot past stringArrayCount, or for an element past
     * the array's end. If the slot holds a null array, the length check throws inside the try and
     * the result is also null.
     */
    private final String getStringArrayElement(int index, int elementIndex)
    {
        String value = null;

        try
        {
            if (index < 0 || elementIndex < 0 || index >= stringArrayCount)
            {
                value = null;
            }
            else if (stringArrayValues[index].length <= elementIndex)
            {
                value = null;
            }
            else
            {
                value = stringArrayValues[index][elementIndex];
            }
        }
        catch (Exception e)
        {
        }
        return value;
    }

    /**
     * Ignores an index at or above doubleCount and swallows any other exception.
     */
    protected void setDoubleValue(int param, double value)
    {
        try
        {
            if (param < doubleCount)
            {
                cachedText = null;

                doubleValues[param] = value;
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Returns 0 for an index out of range or a negative index.
     */
    private double getDoubleValue(int param)
    {
        double value = 0;

        try
        {
            if (param >= doubleCount)
            {
                value = 0;
            }
            else
            {
                value = doubleValues[param];
            }
        }
        catch (Exception e)
        {
        }

        return value;
    }

    /**
     * Runs its body only once, under the initState lock. The group arrays are built first, then
     * the defaults.
     */
    protected static void ensureInitialized()
    {
        synchronized (initState)
        {           
            if (initState.initialized == false)
            {   
                // These four boolean options count as group members and are left out of
                // describeChanges.
                booleanGroupIds = new int[] 
            	{   
    				DocumentFlags.firstGroupedBoolean.index,
    				DocumentFlags.secondGroupedBoolean.getIndex(),
    				DocumentFlags.thirdGroupedBoolean.index,
                    DocumentFlags.fourthGroupedBoolean.index,
                };     
            	
            	integerGroupIds = new int[]
            	{   
    				DocumentFlags.groupedInteger.index,
                };
            	
            	stringGroupIds = new int[]
            	{
    				DocumentFlags.firstGroupedString.index,
    				DocumentFlags.secondGroupedString.index,
    				DocumentFlags.thirdGroupedString.index,
    				DocumentFlags.fourthGroupedString.index,
    				DocumentFlags.fifthGroupedString.index,                    
                };
            	
            	// An empty group array means no option of that type is a group member.
            	doubleGroupIds = new int[]
            	{  
                };  
            	
                longGroupIds = new int[]
                {
                };
            	
            	colorGroupIds = new int[]
            	{
                };
            	
            	// These entries must stay in ascending order, because
            	// StringArrayOption.isGroupMember uses a binary search.
            	stringArrayGroupIds = new int[]
                {
                    DocumentFlags.firstGroupedStringArray.index,
                    DocumentFlags.secondGroupedStringArray.index,   
                };
                
            	enumGroupIds = new int[]
            	{
                };                   
            	
                // Must run before anything reads the default arrays, and after the group arrays
                // above have loaded DocumentFlags, so that its options are counted.
                copyDefaults();

            	// The flag is set only after copyDefaults returns. If setup throws, the flag stays
            	// false and the next call tries again.
            	initState.initialized = true;
            }
        }
    }

    /**
     * Matches case-insensitively (ASCII) against each registered option's name. Aliases declared
     * before the last comma are not matched, and hidden options are never found.
     */
    public final static boolean hasOption(String option)
    {
        for (Enumeration i = allOptions.elements(); i.hasMoreElements();)
        {
            String optionName = StringUtil
                    .toLowerCaseAscii(((Option) i.nextElement()).getName());

            if (optionName.equals(StringUtil.toLowerCaseAscii(option)))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Copies the map with lowercased keys, then runs every option's parseFrom against a callback
     * over that copy. For most types, a key absent from the map leaves the current value alone,
     * because lookupValue returns null and parseValue skips it. A string-array option with none of
     * its numbered keys is set back to its default array or null.
     */
    public final void applyParameters(final Hashtable keyMap)
    {
        ensureInitialized();

        final Hashtable parameters = new Hashtable();
        // Every key is stored lowercased. For example, {"ZoomLevel": "2"} becomes {"zoomlevel":
        // "2"}.
        for (Enumeration i = keyMap.keys(); i.hasMoreElements();)
        {
            String copyKey = (String) i.nextElement();
            String key = StringUtil.toLowerCaseAscii(copyKey);

            parameters.put(key, keyMap.get(copyKey));
        }

        // use default values as fallback
        AppletCallback params = new AppletCallback()
        {
            public String getParameterWithDefault(String parameter,
                    String defaultValue)
            {
                // An exact-case lookup hits only for lowercase names or for names cached on an
                // earlier call. When asked for "ZoomLevel", the exact lookup misses and the
                // lowercase retry hits.
                if (parameters.containsKey(parameter))
                {
                    return (String) parameters.get(parameter);
                }
                else
                {
                    String lowerParameter = StringUtil.toLowerCaseAscii(parameter);

                    if (parameters.containsKey(lowerParameter))
                    {
                        Object value = parameters.get(lowerParameter);

                        // Caches the hit under the caller's original spelling, so the next lookup
                        // with that spelling matches directly.
                        parameters.put(parameter, value);

                        return (String) value;
                    }
                    else
                    {
                        return defaultValue;
                    }
                }
            }
        };

        parseParameters(params);
    } 

    /**
     * For each of two fixed substrings, replaces it with a placeholder unless the matching OEM
     * boolean option is on for oemName. A null string is returned unchanged. describeChanges uses
     * this on option names.
     */
    private String adjustForOem(String stringValue, String oemName)
    {
        if (stringValue == null)
        {
            return stringValue;
        }

        if (stringValue.indexOf("filenet") > -1
                && !DocumentFlags.getBooleanOption(oemName, DocumentFlags.oem1Option))
        {
            stringValue = GeneralUtil.replace(stringValue, "filenet",
                    "*oem1*");
        }

        if (stringValue.indexOf("iconect") > -1
                && !DocumentFlags.getBooleanOption(oemName, DocumentFlags.oem2Option))
        {
            stringValue = GeneralUtil.replace(stringValue, "iconect",
                    "*oem2*");
        }

        return stringValue;
    }

    /**
     * Always starts from defaults, so values from an earlier load do not survive. A null map
     * leaves pure defaults.
     */
    public void loadParameters(Hashtable keyMap)
    {
        resetToDefaults();

        if (keyMap != null)
        {
            applyParameters(keyMap);
        }
    }

    /**
     * Matches case-insensitively against each registered option's name. A key that
     * GeneralUtil.isEmptyString rejects returns null without scanning.
     */
    public static Option findOption(String key)
    {
        if (!GeneralUtil.isEmptyString(key))
        {
            for (Enumeration i = allOptions.elements(); i.hasMoreElements();)
            {
                Option option = (Option) i.nextElement();

                String optionName = StringUtil
                        .toLowerCaseAscii(option.getName());

                if (optionName.equals(StringUtil.toLowerCaseAscii(key)))
                {
                    return option;
                }
            }
        }

        return null;
    }

    /**
     * Emits one "dc: index: name = value" line for each non-group option whose value differs from
     * its default, with a null value shown as empty. Indexed options expand through enumerate into
     * one line per element. For example, a changed string-array option "tab" at slot 3 holding
     * {"a","b"} gives "dc: 3: tab1 = a" and "dc: 3: tab2 = b".
     */
    public final String describeChanges()
    {
        StringBuffer buffer = new StringBuffer();

        for (Enumeration i = allOptions.elements(); i.hasMoreElements();)
        {
            Option option = (Option) i.nextElement();
            int index = option.getIndex();

            if (!option.isGroupMember() && option.isChanged(this))
            {
                for (Enumeration e = option.enumerate(this); e
                        .hasMoreElements();)
                {
                    Option elementOption = (Option) e.nextElement();
                    String optionName = elementOption.getName();
                    Object value = elementOption.currentValue(this);
                    String stringValue = (value == null) ? "" : value
                            .toString();

                    buffer.append("dc: " + elementOption.getIndex() + ": "
                            + adjustForOem(optionName, this.configName) + " = "
                            + stringValue + "\n");
                }
            }
        }

        return buffer.toString();
    }

    /**
     * Serializes this config through XmlDocumentWriter and flushes it. Any writer exception
     * propagates to the caller.
     */
    public void writeTo(OutputStream stream, String publisher, String product,
            String configName)
            throws Exception
    {
        XmlDocumentWriter writer = new XmlDocumentWriter(stream, product,
                publisher);

        writer.writeDocument(this);
        writer.flush();
    }

    /**
     * Fixed name for the root element of the written XML.
     */
    public final static String getRootElementName()
    {
        return "documentConfig";
    }

    /**
     * Makes five passes over allOptions, one per type, in the order boolean, integer, double,
     * string, string array. Each pass lists only values that differ from the defaults. Colors,
     * longs and enums are not listed.
     */
    public String toString()
    {
        int nParamIndex;
        StringBuffer b = new StringBuffer("Viewer Configuration for "
                + this.configName + ": \r\n");
        String paramEquals = " = ";
        String newLine = "\r\n";

        for (Enumeration i = allOptions.elements(); i.hasMoreElements();)
        {
            Option option = (Option) i.nextElement();
                   
            if (option instanceof BooleanOption)
            {
                nParamIndex = option.getIndex();
                if (this.booleanValues[nParamIndex] == 
                    defaultBooleans[nParamIndex])
                {
                    continue;
                }                            
                b.append(option.getName());
                b.append(paramEquals);
                b.append(this.booleanValues[nParamIndex]
                        ? "true"
                        : "false");
                b.append(newLine);
            }
        }

        for (Enumeration i = allOptions.elements(); i.hasMoreElements();)
        {
            Option option = (Option) i.nextElement();
            if (option instanceof IntegerOption)
            {
                nParamIndex = option.getIndex();
                if (this.integerValues[nParamIndex] == 
                    defaultIntegers[nParamIndex])
                {
                    continue;
                }                                           
                b.append(option.getName());
                b.append(paramEquals);
                b.append(Integer.toString(this.integerValues[nParamIndex]));
                b.append(newLine);
            }
        }
        
        for (Enumeration i = allOptions.elements(); i.hasMoreElements();)
        {
            Option option = (Option) i.nextElement();
            if (option instanceof DoubleOption)
            {
                nParamIndex = option.getIndex();
                if (this.doubleValues[nParamIndex] == 
                    defaultDoubles[nParamIndex])
                {
                    continue;
                }                         
                b.append(option.getName());
                b.append(paramEquals);
                b.append(Double.toString(this.doubleValues[nParamIndex]));
                b.append(newLine);
            }
        }

        for (Enumeration i = allOptions.elements(); i.hasMoreElements();)
        {
            Option option = (Option) i.nextElement();
            if (option instanceof StringOption)
            {
                nParamIndex = option.getIndex();

                // A null string is skipped even when the default is not null. Equal text is
                // skipped, because the comparison uses equals rather than identity.
                if ((this.stringValues[nParamIndex] == null) || 
                    (this.stringValues[nParamIndex].equals(defaultStrings[nParamIndex])))
                {
                    continue;
                }
                b.append(option.getName());
                b.append(paramEquals);
                b.append(this.stringValues[nParamIndex]);
                b.append(newLine);
            }
        }

        for (Enumeration i = allOptions.elements(); i.hasMoreElements();)
        {
            Option option = (Option) i.nextElement();
            if (option instanceof StringArrayOption)
            {
                nParamIndex = option.getIndex();

                // Elements are joined with "; ". A null element prints as "null", so {"a", null}
                // gives "name = a; null".
                if ((this.stringArrayValues[nParamIndex] == null) || 
                    ArrayUtils.arraysEqual(this.stringArrayValues[nParamIndex],
                            defaultStringArrays[nParamIndex]))
                {
                    continue;
                }
                b.append(option.getName());
                b.append(paramEquals);
                boolean tokenPlaced = false;
                for (int j = 0; j < this.stringArrayValues[nParamIndex].length; j++)
                {
                    if (tokenPlaced)
                    {
                        b.append("; ");
                    }
                    b.append(this.stringArrayValues[nParamIndex][j]);
                    tokenPlaced = true;
                }
                b.append(newLine);
            }
        }       

        return b.toString();
    }
        
    /**
     * Sizes each shared default array from the counters, then fills it from every registered
     * option and every hidden option. Java's zero, false and null array values stand for any slot
     * that applyDefault skips.
     */
    private static void copyDefaults()
    {
        defaultColors = new Color[colorCount];
        defaultBooleans = new boolean[booleanCount];
        defaultIntegers = new int[integerCount];
        defaultStrings = new String[stringCount];
        defaultStringArrays = new String[stringArrayCount][];
        defaultDoubles = new double[doubleCount];
        defaultLongs = new long[longCount];
        defaultEnums = new int[enumCount];        
        
        for (Enumeration i = allOptions.elements(); i.hasMoreElements();)
        {
            applyDefault((Option) i.nextElement());
        }

        for (Enumeration i = hiddenOptions.elements(); i.hasMoreElements();)
        {
            applyDefault((Option) i.nextElement());
        }
    }

    /**
     * Chooses the array by the option's runtime type. The hidden subclasses land in their parent
     * type's branch. A default of zero or null is skipped, since the freshly allocated array
     * already holds that value.
     */
    private static void applyDefault(Option option)
    {
        if (option instanceof BooleanOption)
        {
            defaultBooleans[option.index] = ((BooleanOption) option).defaultValue;
        }
        else if (option instanceof StringOption)
        {
            if (((StringOption) option).defaultValue != null)
            {
                defaultStrings[option.index] = ((StringOption) option).defaultValue;
            }
        }
        else if (option instanceof IntegerOption)
        {
            if (((IntegerOption) option).defaultValue != 0)
            {
                defaultIntegers[option.index] = ((IntegerOption) option).defaultValue;
            }
        }
        else if (option instanceof DoubleOption)
        {
            if (((DoubleOption) option).defaultValue != 0)
            {
                defaultDoubles[option.index] = ((DoubleOption) option).defaultValue;
            }
        }
        else if (option instanceof StringArrayOption)
        {
            if (((StringArrayOption) option).defaultValues != null)
            {
                defaultStringArrays[option.index] = ((StringArrayOption) option).defaultValues;
            }
        }
        else if (option instanceof ColorOption)
        {
            if (((ColorOption) option).defaultColor != null)
            {
                defaultColors[option.index] = ((ColorOption) option).defaultColor;
            }
        } 
        else if (option instanceof LongOption)
        {
            if (((LongOption) option).defaultValue != 0)
            {
                defaultLongs[option.index] = ((LongOption) option).defaultValue;
            }
        }          
        else if (option instanceof EnumOption)
        {
            if (((EnumOption) option).defaultIndex != 0)
            {
                defaultEnums[option.index] = ((EnumOption) option).defaultIndex;
            }
        }        
    }

    /**
     * Copies every shared default into this config. Each color slot gets a new ColorSetting with
     * no keyword. String-array slots share the default array object itself, so editing an array
     * read from getStringArray in place would alter the default for every config.
     */
    protected void resetToDefaults()
    {   
        this.cachedText = null;
                  
        for (int i = 0; i < this.booleanValues.length; i++)
        {
            this.booleanValues[i] = defaultBooleans[i];
        }
        
        for (int i = 0; i < this.colorValues.length; i++)
        {
            this.colorValues[i] = new ColorSetting(null, defaultColors[i]);
        }
        
        for (int i = 0; i < this.stringValues.length; i++)
        {
            this.stringValues[i] = defaultStrings[i];            
        }
        
        for (int i = 0; i < this.integerValues.length; i++)
        {
            this.integerValues[i] = defaultIntegers[i];            
        }
        
        for (int i = 0; i < this.stringArrayValues.length; i++)
        {
            this.stringArrayValues[i] = defaultStringArrays[i];          
        }
        
        for (int i = 0; i < this.doubleValues.length; i++)
        {
            this.doubleValues[i] = defaultDoubles[i];            
        }        
        
        for (int i = 0; i < this.longValues.length; i++)
        {
            this.longValues[i] = defaultLongs[i];            
        }        
        
        for (int i = 0; i < this.enumValues.length; i++)
        {
            this.enumValues[i] = defaultEnums[i];            
        }               
    }

    /**
     * Calls parseFrom on each registered option in registration order. Hidden options are not in
     * allOptions, so their throwing parseValue is never reached from here.
     */
    public void parseParameters(AppletCallback steam)
    {
        for (Enumeration i = allOptions.elements(); i.hasMoreElements();)
        {
            Option option = (Option) i.nextElement();

            option.parseFrom(steam, this);
        }
    }

    /**
     * Reports whether the named config, or the default when nothing is cached, holds choice index
     * value.
     */
    public static boolean isEnumOption(String configName, EnumOption option,
            int value)
    {
        return isEnumValue(configName, option.index, value);
    }

    public static boolean getBooleanOption(String configName,
            BooleanOption option)
    {
        return getBoolean(configName, option.index);
    }

    /**
     * Reads the array directly, with no range check and no fallback to the defaults.
     */
    public final boolean getBoolean(BooleanOption option)
    {
        return booleanValues[option.index];
    }

    /**
     * Returns the stored choice index, not the choice text.
     */
    public int getEnum(EnumOption option)
    {
        return (enumValues[option.index]);
    }

    public int getEnumValue(int index)
    {
        return (enumValues[index]);
    }

    public final boolean isEnumValue(EnumOption option, int value)
    {
        return (enumValues[option.index] == value);
    }

    /**
     * Ignores an index at or above enumCount and swallows any other exception.
     */
    protected void setEnumValue(int param, int value)
    {
        try
        {
            if (param < enumCount)
            {
                cachedText = null;

                enumValues[param] = value;
            }
        }
        catch (Exception e)
        {
        }
    }

    public void setBoolean(BooleanOption option, boolean value)
    {
        setBoolean(option.index, value);
    }

    public void setString(StringOption option, String value)
    {
        setStringValue(option.index, value);
    }

    /**
     * Does nothing when no config is cached under the name.
     */
    public static void setStringOption(String configName, StringOption option,
            String value)
    {
        DocumentConfig config = getConfig(configName);
        if (config != null)
        {
            config.setStringValue(option.index, value);
        }
    }

    public String getString(StringOption option)
    {
        return getStringValue(option.index);
    }

    public void setInteger(IntegerOption option, int value)
    {
        setIntegerValue(option.index, value);
    }

    public static int getIntegerFor(String configName, IntegerOption option)
    {
        return getInteger(configName, option.index);
    }

    public int getInt(IntegerOption option)
    {
        return getIntegerValue(option.index);
    }

    /**
     * Without a cached config, returns the shared default array object itself rather than a copy.
     */
    public static String[] getStringArrayFor(String configName,
            StringArrayOption option)
    {
        DocumentConfig config = getConfig(configName);
        
        if (config != null)
        {
            return config.getStringArrayValue(option.index);
        }
        else
        {
            ensureInitialized();
            
            return defaultStringArrays[option.index];            
        }
    }

    public String[] getStringArray(StringArrayOption option)
    {
        return getStringArrayValue(option.index);
    }

    /**
     * Without a cached config, applies the same bounds rules as getStringArrayElement to the
     * default array, returning null for a null array or an element index outside it.
     */
    public static String getStringArrayItem(String configName,
            StringArrayOption option, int elementIndex)
    {
        DocumentConfig config = getConfig(configName);
        
        if (config != null)
        {
            return config.getStringArrayElement(option.index, elementIndex);
        }
        else
        {
            ensureInitialized();
            
            String[] defaults = defaultStringArrays[option.index];

            if (defaults == null || elementIndex < 0
                    || elementIndex >= defaults.length)
            {
                return null;
            }

            return defaults[elementIndex];
        }
    }

    /**
     * Stores the caller's array reference. Does nothing when no config is cached under the name.
     */
    public static void setStringArrayFor(String configName,
            StringArrayOption option, String[] value)
    {
        DocumentConfig config = getConfig(configName);
        
        if (config != null)
        {
            config.setStringArrayValue(option.index, value);
        }
    }

    public static double getDoubleFor(String configName, DoubleOption option)
    {
        DocumentConfig config = getConfig(configName);       
        
        if (config != null)
        {
            return config.getDoubleValue(option.index);
        }
        else
        {
            ensureInitialized();
            
            return defaultDoubles[option.index];
        }
    }

    public double getDouble(DoubleOption option)
    {
        return getDoubleValue(option.index);
    }

    public void setDouble(DoubleOption option, double value)
    {
        setDoubleValue(option.index, value);
    }

    /**
     * Writes a line only when jiLogManager.isTrace reports that the level passed here is on.
     */
    protected static final void logTrace(String configName, String message)
    {
        if (jiLogManager.isTrace(11))
        {
            jiLogManager.logText(configName, message);
        }
    }

    /**
     * Returns the value to store, possibly rewritten, or null to reject it. resolveValue logs a
     * rejection and the setting is left as it was.
     */
    protected interface Validator
    {
        String validate(String value, BaseOption option, DocumentConfig config);
    }

    /**
     * What a validator sees of the option it checks: its parameter name.
     */
    public interface BaseOption
    {
        String getName();
    }

    /**
     * Reads numbered keys (name1, name2 and so on) into one array slot. Through IndexedOption it
     * registers under its name with "<>" appended.
     */
    public final static class StringArrayOption extends IndexedOption
    {
        private String[] defaultValues = null;

        protected StringArrayOption(String value)
        {
            super(value, stringArrayCount++);
        }

        /**
         * Uses two passes: the first counts keys, the second fills the array. For example,
         * tab1="a", tab2="" and tab3 absent give count 2 and the array {"a", null}, because an
         * empty value becomes a null element. When no numbered key is found, the slot is set to
         * the default array, or to null if there is none.
         */
        protected void parseValue(AppletCallback steam, DocumentConfig config, String key)
        {
            String[] valueArray = null;
            String baseKey = key;
            int count = 0;
            boolean process = true;
            String value = null;

            // see how many elements there are
            try
            {
                // Counting stops at the first missing number, so with tab1 and tab3 present and
                // tab2 absent, only tab1 is read.
                while (process)
                {
                    value = this.lookupValue(steam, config, baseKey + (count + 1));
                    if (value == null)
                    {
                        process = false;
                    }
                    else
                    {
                        count++;
                    }
                }
            }
            catch (Exception e)
            {
            }

            if (count > 0)
            {
                valueArray = new String[count];
                process = true;
                int index = 0;

                try
                {
                    while (process)
                    {
                        value = this.lookupValue(steam, config, baseKey + (index + 1));
                        if (value == null)
                        {
                            process = false;
                        }
                        else
                        {
                            if (value.length() <= 0)
                            {
                                valueArray[index] = null;                            	           
                            }
                            else
                            {
                                valueArray[index] = value;                               
                            }
                            index++;
                        }
                    }
                }
                catch (Exception e)
                {
                }
            }

            // No keys found means the default array is restored rather than the current value
            // kept.
            if (valueArray == null && defaultValues != null)
            {
                valueArray = defaultValues;
            }

            config.setStringArrayValue(this.index, valueArray);
        }

        /**
         * Builds a per-element view for describeChanges, named after this option plus a 1-based
         * number. The Option(String) constructor passes index -1, so the view is never registered.
         * It reports the parent's slot, group membership and changed state, and reads element
         * configIndex of the parent's array. Its parse and default methods do nothing.
         */
        protected Option createOption(final int configIndex)
        {
            return new Option(this.getName() + (configIndex + 1))
            {
                protected Object currentValue(DocumentConfig config)
                {
                    return config.getStringArrayValue(getIndex())[configIndex];
                }

                public int getIndex()
                {
                    return StringArrayOption.this.index;
                }

                protected boolean isGroupMember()
                {
                    return StringArrayOption.this.isGroupMember();
                }
                
                protected void parseValue(AppletCallback steam, DocumentConfig config, String key)
                {                    
                }

                protected void storeDefault(DocumentConfig config)
                {
                }

                protected boolean isChanged(DocumentConfig config)
                { 
                    return StringArrayOption.this.isChanged(config);
                }
            };
        }

        /**
         * Puts the option's own default array into the slot without copying it.
         */
        protected void storeDefault(DocumentConfig config)
        {
            config.setStringArrayValue(getIndex(), defaultValues);
        }
        
        /**
         * Uses a binary search, so stringArrayGroupIds must be sorted in ascending order.
         */
        protected boolean isGroupMember()
        {   
            if (Arrays.binarySearch(stringArrayGroupIds, getIndex()) >= 0)
            {
                return true;
            }

            return false;
        }
 
        /**
         * Compares the current array with the shared default using ArrayUtils.arraysEqual.
         */
        protected boolean isChanged(DocumentConfig config)
        {            
            if (ArrayUtils.arraysEqual(config.stringArrayValues[index],
                    defaultStringArrays[index]))
            {
                return false;
            }
            
            return true;
        }
        
        /**
         * Returns the array itself. IndexedOption.enumerate turns each of its entries into an
         * element view.
         */
        protected Object currentValue(DocumentConfig config)
        {
            return config.stringArrayValues[index];
        }
    }
    
    /**
     * The long and enum arrays play the same roles as the other types' arrays declared above:
     * group ids, per-instance values and shared defaults.
     */
    private static int[] longGroupIds;   
    private long[] longValues = null;
    protected static long[] defaultLongs = null; 

    private static int[] enumGroupIds;
    private int[] enumValues = null;
    protected static int[] defaultEnums = null;
    
    /**
     * A long-valued option whose slot comes from longCount. Its default is kept in the option and
     * copied into defaultLongs by copyDefaults.
     */
    public static class LongOption extends Option
    {
        private long defaultValue = 0;

        protected LongOption(String key)
        {
            super(key, longCount++);
        }

        protected LongOption(String key, Validator validator)
        {
            super(key, longCount++, validator);
        }

        protected LongOption(String key, long value)
        {
            this(key);

            this.defaultValue = value;
        }

        protected LongOption(String key, long value, Validator vaildator)
        {
            this(key, vaildator);

            this.defaultValue = value;
        }

        /**
         * A present value is parsed with GeneralUtil.parseLongOr, passing the option's default as
         * the fallback.
         */
        protected void parseValue(AppletCallback steam, DocumentConfig config, String key)
        {
            String value = this.lookupValue(steam, config, key);

            if (value != null)
            {
                long numberValue = GeneralUtil.parseLongOr(value,
                        this.defaultValue);
                config.setLongValue(this.index, numberValue);
            }
        }

        protected void storeDefault(DocumentConfig config)
        {
            config.setLongValue(getIndex(), defaultValue);
        }
        
        protected boolean isGroupMember()
        {   
            for (int i = 0; i < longGroupIds.length; i++)
            {
                if (longGroupIds[i] == this.index)
                {
                    return true;
                }
            }

            return false;
        }

        /**
         * An option is unchanged only when the stored value equals the shared default.
         */
        protected boolean isChanged(DocumentConfig config)
        {            
            if (config.longValues[index] == defaultLongs[index])
            {
                return false;
            }
            
            return true;
        }
        
        protected Object currentValue(DocumentConfig config)
        {            
            long longValue = config.longValues[index];

            return new Long(longValue);
        }
    }

    /**
     * A color option. A stored setting holds either an RGB Color or the keyword "none".
     */
    public static final class ColorOption extends Option
    {
        private Color defaultColor = null;

        protected ColorOption(String key, Color value)
        {
            super(key, colorCount++, null);
            defaultColor = value;
        }

        protected ColorOption(String key, Color value, Validator validator)
        {
            super(key, colorCount++, validator);
            defaultColor = value;
        }

        /**
         * Tries StringUtil.parseColor first. If that gives nothing, only "none" in any case is
         * accepted and stored as a keyword with no Color. Any other text is logged and the earlier
         * value kept. For example, "NONE" becomes ColorSetting("none", null).
         */
        protected void parseValue(AppletCallback steam, DocumentConfig config, String key)
        {
            String value = this.lookupValue(steam, config, key);
            
            if (value != null)
            {
                // check for an rgb color value and convert to a Color if found;
                // otherwise get it as a string
                Color tempColor = StringUtil.parseColor(value, (Color) null);
                if (tempColor == null)
                {
                    String stringValue = StringUtil.toLowerCaseAscii(value);
                    if (stringValue.equals("none"))
                    {
                        config.setColorValue(this.index, new ColorSetting(
                                stringValue, null));
                    }
                    else
                    {
                        jiLogManager.logText(config.configName,
                                        "Value passed to " + key
                                                + " is invalid. Using default.");
                    }
                }
                else
                {
                    config.setColorValue(this.index, new ColorSetting(null,
                            tempColor));
                }
            }
        }  

        protected void storeDefault(DocumentConfig config)
        {
            config.setColorValue(this.index, new ColorSetting(null, defaultColor));
        }

        protected boolean isGroupMember()
        {   
            for (int i = 0; i < colorGroupIds.length; i++)
            {
                if (colorGroupIds[i] == this.index)
                {
                    return true;
                }
            }

            return false;
        }

        /**
         * Compares Color references. Only the exact default object, as placed by resetToDefaults
         * or storeDefault, counts as unchanged. A "none" setting has a null Color and counts as
         * changed unless the default is null.
         */
        protected boolean isChanged(DocumentConfig config)
        {            
            if (config.colorValues[index].colorValue == defaultColors[index])
            {
                return false;
            }
            
            return true;
        }
        
        /**
         * A keyword wins over a color. Otherwise it gives "r,g,b", so Color(255,0,0) yields
         * "255,0,0". It returns null when both are empty.
         */
        protected Object currentValue(DocumentConfig config)
        {
            ColorSetting entry = config.colorValues[index];

            if (entry.stringValue != null)
            {
                return entry.stringValue;
            }
            else if (entry.colorValue != null)
            {
                return (entry.colorValue.getRed() + ","
                        + entry.colorValue.getGreen() + "," + entry.colorValue
                        .getBlue());
            }

            return null;
        }
    }
    
    /**
     * A string option. Its default is kept in defaultValue and copied into defaultStrings by
     * copyDefaults.
     */
    public static class StringOption extends Option
    {
        protected String defaultValue = null;

        protected StringOption(String key)
        {
            this(key, (String) null);
        }

        protected StringOption(String key, Validator validator)
        {
            super(key, stringCount++, validator);
        }

        protected StringOption(String key, String value)
        {
            this(key, value, (Validator) null);
        }

        protected StringOption(String key, String value, Validator validator)
        {
            this(key, validator);

            this.defaultValue = value;
        }

        /**
         * A present value, including an empty string, replaces the stored one. An absent key keeps
         * the current value.
         */
        protected void parseValue(AppletCallback steam, DocumentConfig config, String key)
        {
            String value = this.lookupValue(steam, config, key);

            if (value != null)
            {
                config.setStringValue(this.index, value);
            }
        }

        /**
         * Returns the option's default, which may be null.
         */
        public String getDefaultString()
        {
            if (this.defaultValue != null)
            {
                return (this.defaultValue);
            }
            else
            {
                return null;
            }
        }

        /**
         * Same result as getDefaultString.
         */
        public String getDefaultStringValue()
        {
            if (this.defaultValue != null)
            {
                return (this.defaultValue);
            }
            else
            {
                return null;
            }
        }

        /**
         * Sets this option in the config that context stands for: the config itself, or the name
         * it is cached under. A context with no config behind it changes nothing.
         */
        public void setValue(String value, Object context)
        {
            // Takes context as a DocumentConfig directly; any other context is looked up by its
            // string form without loading. A null context also resolves to no config, so nothing
            // changes.
            DocumentConfig config;

            if (context instanceof DocumentConfig)
            {
                config = (DocumentConfig) context;
            }
            else
            {
                config = getConfig(context == null ? null : context.toString());
            }

            if (config != null)
            {
                config.setStringValue(this.index, value);
            }
        }

        /**
         * Names the template resource for the config that settings stands for, as setValue does.
         */
        public void registerTemplateResource(String resourceName, Object settings)
        {
            setValue(resourceName, settings);
        }

        protected void storeDefault(DocumentConfig config)
        {
            config.setStringValue(getIndex(), defaultValue);
        }
        
        protected boolean isGroupMember()
        {   
            for (int i = 0; i < stringGroupIds.length; i++)
            {
                if (stringGroupIds[i] == this.index)
                {
                    return true;
                }
            }

            return false;
        }

        /**
         * Identity covers the case where both values are null. Otherwise equal text counts as
         * unchanged, so a null value with a non-null default counts as changed.
         */
        protected boolean isChanged(DocumentConfig config)
        {            
            if (config.stringValues[index] == defaultStrings[index]
                    || (config.stringValues[index] != null
                            && config.stringValues[index].equals(defaultStrings[index])))
            {
                return false;
            }
            
            return true;
        }
        
        protected Object currentValue(DocumentConfig config)
        {
            return config.stringValues[index];
        }
    }

    /**
     * An integer option. Its default is kept in the option and copied into defaultIntegers by
     * copyDefaults.
     */
    public static class IntegerOption extends Option
    {
        private int defaultValue = 0;

        protected IntegerOption(String key)
        {
            this(key, null);
        }

        protected IntegerOption(String key, Validator validator)
        {
            super(key, integerCount++, validator);
        }

        protected IntegerOption(String key, int value)
        {
            this(key, null);

            this.defaultValue = value;
        }

        protected IntegerOption(String key, int value, Validator validator)
        {
            this(key, validator);

            this.defaultValue = value;
        }

        /**
         * A present value is parsed with GeneralUtil.parseIntOrDefault, passing the option's
         * default as the fallback. For example, "abc" with default 5 hands 5 back as the fallback.
         */
        protected void parseValue(AppletCallback steam, DocumentConfig config, String key)
        {
            String value = this.lookupValue(steam, config, key);

            if (value != null)
            {
                int numberValue = GeneralUtil.parseIntOrDefault(value,
                        this.defaultValue);
                config.setIntegerValue(this.index, numberValue);
            }
        }

        public int getDefaultInteger()
        {
            return this.defaultValue;
        }

        protected void storeDefault(DocumentConfig config)
        {
            config.setIntegerValue(getIndex(), defaultValue);
        }
        
        protected boolean isGroupMember()
        {   
            for (int i = 0; i < integerGroupIds.length; i++)
            {
                if (integerGroupIds[i] == this.index)
                {
                    return true;
                }
            }

            return false;
        }

        protected boolean isChanged(DocumentConfig config)
        {            
            if (config.integerValues[index] == defaultIntegers[index])
            {
                return false;
            }
            
            return true;
        }
        
        protected Object currentValue(DocumentConfig config)
        {            
            int intValue = config.integerValues[index];
            
            return new Integer(intValue);
        }
    }

    // marks options that are kept out of the public option list and cannot be parsed
    private interface Hidden
    {
    }

    /**
     * Built with a null key, it still takes a string slot. Its overridden register adds it to
     * hiddenOptions, so it gets a default but is never listed or parsed. Any direct parse through
     * parseFrom or applyOverride throws.
     */
    public static class HiddenStringOption extends StringOption implements
            Hidden
    {
        private String defaultValue = null;

        protected HiddenStringOption()
        {
            super(null);
        }

        /**
         * Always throws, so this option can only be set through the setters.
         */
        protected void parseValue(AppletCallback steam, DocumentConfig config, String key)
        {
            throw new IllegalArgumentException(
                    "Hidden configuration options cannot be parsed.");
        }

        /**
         * Called from the Option constructor. It touches only static state, so it works before
         * this class's own fields are initialized.
         */
        protected void register(String key, Option value)
        {
            hiddenOptions.addElement(value);
        }
    }

    /**
     * Has an integer slot and a default but no name. Registration goes to hiddenOptions, as for
     * HiddenStringOption.
     */
    public static class HiddenIntegerOption extends IntegerOption implements
            Hidden
    {
        private int defaultValue = 0;

        protected HiddenIntegerOption()
        {
            super(null);
        }

        protected HiddenIntegerOption(int value)
        {
            super(null, value);
        }

        protected void parseValue(AppletCallback steam, DocumentConfig config, String key)
        {
            throw new IllegalArgumentException(
                    "Hidden configuration options cannot be parsed.");
        }

        protected void register(String key, Option value)
        {
            hiddenOptions.addElement(value);
        }
    }

    /**
     * A boolean slot with no name, kept in hiddenOptions. Its parse error includes the key it was
     * asked for.
     */
    public static class HiddenBooleanOption extends BooleanOption
            implements Hidden
    {
        protected HiddenBooleanOption()
        {
            super(null);
        }

        protected HiddenBooleanOption(boolean value)
        {
            super(null, value);
        }

        protected void parseValue(AppletCallback steam, DocumentConfig config, String key)
        {
            throw new IllegalArgumentException(key
                    + ": Hidden configuration options cannot be parsed.");
        }

        protected void register(String key, Option value)
        {
            hiddenOptions.addElement(value);
        }
    }

    /**
     * A boolean option whose slot comes from booleanCount. Its default is copied into
     * defaultBooleans by copyDefaults.
     */
    public static class BooleanOption extends Option
    {        
        private boolean defaultValue = false;

        protected BooleanOption(String key)
        {
            super(key, booleanCount++);
        }

        protected BooleanOption(String key, boolean value)
        {
            this(key);

            this.defaultValue = value;
        }

        protected BooleanOption(String key, boolean value, Validator validator)
        {
            super(key, booleanCount++, validator);

            this.defaultValue = value;
        }

        /**
         * A present value goes through GeneralUtil.parseBooleanOr, passing the option's default as
         * the fallback.
         */
        protected void parseValue(AppletCallback steam, DocumentConfig config, String key)
        {
            String value = this.lookupValue(steam, config, key);

            if (value != null)
            {
                boolean boolValue = GeneralUtil.parseBooleanOr(value,
                        this.defaultValue);
                config.setBoolean(this.index, boolValue);
            }
        }

        protected void storeDefault(DocumentConfig config)
        {
            config.setBoolean(getIndex(), defaultValue); 
        }
        
        protected boolean isGroupMember()
        {   
            for (int i = 0; i < booleanGroupIds.length; i++)
            {
                if (booleanGroupIds[i] == this.index)
                {
                    return true;
                }
            }

            return false;
        }

        protected boolean isChanged(DocumentConfig config)
        {            
            if (config.booleanValues[index] == defaultBooleans[index])
            {
                return false;
            }          
           
            return true;
        }
        
        protected Object currentValue(DocumentConfig config)
        {            
            boolean boolValue = config.booleanValues[index];
            
            return new Boolean(boolValue);
        }
    }

    /**
     * A mutable holder, so one object serves as both the lock and the done flag.
     */
    protected static class InitState
    {
        public boolean initialized;
    }

    /**
     * The base option. A key of the form "alias1,alias2,name" declares aliases ahead of the real
     * name. For example, "oldZoom,zoom" gives the aliases {"oldZoom"} and the name "zoom".
     * parseFrom then reads oldZoom before zoom, so zoom's value wins when both are present.
     */
    public static abstract class Option implements BaseOption
    {
        /**
         * The slot in the type's value array, or -1 for an element view that is never registered.
         */
        protected int index;

        private String name;

        /**
         * The aliases parsed before the name. It is null when the key had no comma.
         */
        private String[] elements;

        protected Validator validator;

        public Option(String key)
        {
            this(key, -1);
        }

        public Option(String key, int index)
        {
            this(key, index, null);
        }

        /**
         * A plain option enumerates just itself; IndexedOption overrides this to expand into its
         * elements.
         */
        public Enumeration enumerate(DocumentConfig config)
        {
            Vector sequence = new Vector();

            sequence.addElement(this);

            return sequence.elements();
        }

        /**
         * register is called from inside this constructor, before any subclass field initializers
         * run. Overrides must therefore rely only on static state and their arguments.
         */
        public Option(String key, int index, Validator validator)
        {
            // StringTokenizer drops empty tokens, so "a,,b" counts as two tokens, giving one alias
            // "a" and the name "b".
            if (key != null && key.indexOf(',') > -1)
            {
                StringTokenizer tokenizer = new StringTokenizer(key, ",");

                int elementCount = tokenizer.countTokens() - 1;
                this.elements = new String[elementCount];

                int elementIndex = 0;

                // all tokens but the last are key aliases
                while (tokenizer.hasMoreTokens() && elementIndex < elementCount)
                {                    
                    this.elements[elementIndex++] = tokenizer.nextToken();
                }

                // the last token is the actual key
                this.name = tokenizer.nextToken();
            }
            else
            {
                this.name = key;
                this.elements = null;
            }

            this.index = index;
            this.validator = validator;

            // Only options with a real slot are registered. Index -1 marks an element view.
            if (index > -1)
            {
                register(key, this);
            }
        }

        protected abstract boolean isGroupMember();
        
        protected abstract boolean isChanged(DocumentConfig config);
        
        protected abstract Object currentValue(DocumentConfig config);

        /**
         * Asks the source with a null fallback, then passes any answer through resolveValue. A
         * null source or a null config gives null, so the setting is left alone.
         */
        protected String lookupValue(AppletCallback steam,
                DocumentConfig vSettings, String key)
        {
            if (steam != null && vSettings != null)
            {
                String relativeValue = steam.getParameterWithDefault(key, null);

                return resolveValue(relativeValue, vSettings);
            }
            else
            {
                return null;
            }
        }

        /**
         * Rejects a null key. Otherwise it appends this option to allOptions. The hidden
         * subclasses override this to keep themselves out of that list.
         */
        protected void register(String key, Option value)
        {
            if (key != null)
            {
                String keyWithoutIndex = StringUtil.toLowerCaseAscii(key);
                if (allOptions.contains(keyWithoutIndex))
                {
                    throw new IllegalArgumentException(
                            "Duplicate configuration parameter detected: "
                                    + keyWithoutIndex);
                }
                else
                {
                    allOptions.add(this);
                }
            }
            else
            {
                throw new IllegalArgumentException(
                        "Configuration parameters should have a name");
            }
        }

        public int getIndex()
        {
            return this.index;
        }

        public String getName()
        {
            return this.name;
        }

        /**
         * The parameter name, as used for a key in a URL fragment.
         */
        public String getKey()
        {
            return getName();
        }

        /**
         * The parameter name, for log lines.
         */
        public String describe()
        {
            return getName();
        }

        /**
         * Reads this option from the parameter source into config, as parseFrom does. The applet
         * binds its parameters through this.
         */
        public void bind(AppletCallback source, DocumentConfig config)
        {
            parseFrom(source, config);
        }

        /**
         * A validator may rewrite the value, as EnumValidator does when it turns a choice name
         * into its index string, or reject it with null. A rejection is logged under the config's
         * name.
         */
        protected String resolveValue(String value, DocumentConfig config)
        {
            if (value != null)
            {
                if (this.validator != null)
                {
                    value = this.validator.validate(value, this, config);

                    if (value == null)
                    {
                        logTrace(config.configName,
                                "Unable to set parameter: " + this.name
                                        + ", could not validate");
                    }
                }

                return value;
            }
            else
            {
                return null;
            }
        }

        /**
         * Parses this option from a source that returns override for every key asked, so each
         * alias and the name all see the same text.
         */
        public final void applyOverride(final String override,
                DocumentConfig config)
        {
            parseFrom(new AppletCallback()
            {
                public String getParameterWithDefault(String parameter,
                        String defaultValue)
                {
                    return override;
                }
            }, config);
        }

        /**
         * Aliases are read first and the name last, so a value under the name overwrites one found
         * under an alias.
         */
        public final void parseFrom(AppletCallback steam, DocumentConfig config)
        {
            if (hasElements())
            {
                String[] list = getElements();

                for (int eCnt = 0; eCnt < list.length; eCnt++)
                {
                    parseValue(steam, config, list[eCnt]);
                }
            }
            
            parseValue(steam, config, getName());
        }

        /**
         * Ignores the source and writes only the option's default into config.
         */
        public final void applyTo(AppletCallback steam, DocumentConfig config)
        {
            storeDefault(config);
        }

        protected abstract void parseValue(AppletCallback steam, DocumentConfig config, String key);
        
        protected abstract void storeDefault(DocumentConfig config);

        private String[] getElements()
        {
            return this.elements;
        }

        private boolean hasElements()
        {
            return (this.elements != null);
        }

        /**
         * Returns the toString of the current value, or null when there is none.
         */
        public String valueString(DocumentConfig config)
        {
            Object value = this.currentValue(config);
            
            if (value != null)
            {
                return value.toString();
            }       
            
            return null;
        }
    }

    /**
     * Base for options whose slot holds an array. It registers under its name with "<>" appended
     * and expands into element views for describeChanges.
     */
    public static abstract class IndexedOption extends Option
    {
        public IndexedOption(String key, int index)
        {
            super(key, index, null);
        }

        protected void register(String key, Option value)
        {
            if (key != null)
            {
                super.register(key + "<>", value);
            }
            else
            {
                throw new IllegalArgumentException(
                        "Configuration parameters should have a name");
            }
        }

        /**
         * One element view is made per array entry. A current value that is not an Object[], such
         * as null, gives an empty enumeration, so describeChanges prints no lines for it.
         */
        public Enumeration enumerate(DocumentConfig config)
        {
            Vector values = new Vector();

            Object value = currentValue(config);
            
            if (value instanceof Object[])
            {
                Object[] stringValues = (Object[]) value;

                for (int i = 0; i < stringValues.length; i++)
                {
                    values.addElement(createOption(i));
                }
            }

            return values.elements();
        }

        protected abstract Option createOption(int index);
        
        /**
         * Always null: an array's text is given per element through the views from createOption.
         */
        public String valueString(DocumentConfig config)
        {                       
            return null;
        }
    }

    /**
     * Each choice may list comma-separated synonyms, and the first one is the display text. The
     * slot stores the chosen index, not the text. EnumValidator is always attached, and it turns
     * input text into an index string.
     */
    public static class EnumOption extends Option
    {
        private int defaultIndex;
        private String[] choices;

        /**
         * By this point the value is the index string made by EnumValidator. A parse failure falls
         * back to the default index.
         */
        protected void parseValue(AppletCallback steam, DocumentConfig config, String key)
        {
            String value = this.lookupValue(steam, config, key);

            if (value != null)
            {
                int numberValue = GeneralUtil.parseIntOrDefault(value,
                        this.defaultIndex);

                config.setEnumValue(this.index, numberValue);
            }
        }
        
        protected EnumOption(String key, String[] choices, int defaultIndex)
        {
            super(key, enumCount++, new EnumValidator());

            this.choices = choices;
            this.defaultIndex = defaultIndex;
        }

        protected void storeDefault(DocumentConfig config)
        {
            config.setEnumValue(getIndex(), defaultIndex);
        }
        
        protected boolean isGroupMember()
        {   
            for (int i = 0; i < enumGroupIds.length; i++)
            {
                if (enumGroupIds[i] == this.index)
                {
                    return true;
                }
            }

            return false;
        }

        protected boolean isChanged(DocumentConfig config)
        {            
            if (config.enumValues[index] == defaultEnums[index])
            {
                return false;
            }
            
            return true;
        }
        
        /**
         * Returns the text before the first comma of the stored choice. For example, with choices
         * {"fit,fitpage","width"} and a stored index of 0, it gives "fit".
         */
        protected Object currentValue(DocumentConfig config)
        {            
            int enumValue = config.enumValues[index];
            String enumString = choices[enumValue];
            int commaIndex = -1;

            if (enumString != null)
            {
                commaIndex = enumString.indexOf(',');
            }

            if (commaIndex > -1)
            {
                enumString = enumString.substring(0, commaIndex);
            }
            
            return enumString;
        }

        /**
         * Matches input case-insensitively (ASCII) against every comma-separated synonym and
         * returns the matching choice's index as text. Empty or unknown input gives the default
         * index, and an EnumOption never gets null back. For example, with choices
         * {"fit,fitpage","width"} and default 1, "FitPage" gives "0" and "zoom" gives "1".
         */
        static class EnumValidator implements Validator
        {
            public String validate(String value, BaseOption option,
                    DocumentConfig config)
            {
                String validatedValue = null;

                if (option instanceof EnumOption)
                {
                    EnumOption enumOption = (EnumOption) option;

                    int matchIndex = 0;
                    String defaultChoice = enumOption.choices[enumOption.defaultIndex];
                    boolean matchFound = false;

                    if (!GeneralUtil.isEmptyString(value))
                    {
                        String testValue = StringUtil.toLowerCaseAscii(value);

                        for (int i = 0; i < enumOption.choices.length; i++)
                        {
                            String originalChoice = enumOption.choices[i];
                            String choice = StringUtil
                                    .toLowerCaseAscii(originalChoice);
                            StringTokenizer tokenizer = new StringTokenizer(
                                    choice, ",");

                            String firstToken = null;
                            String nextChoice = null;
                            while (tokenizer.hasMoreTokens())
                            {
                                nextChoice = tokenizer.nextToken();
                                if (firstToken == null)
                                {
                                    firstToken = nextChoice;
                                }

                                if (nextChoice.equals(testValue))
                                {
                                    matchFound = true;
                                    break;
                                }
                            }

                            if (matchFound)
                            {
                                break;
                            }
                            else
                            {
                                // Counts choices that did not match, so after the loop it holds
                                // the matched choice's position.
                                matchIndex++;
                            }
                        }
                    }

                    if (!matchFound)
                    {
                        matchIndex = enumOption.defaultIndex;
                    }

                    validatedValue = matchIndex + "";
                }

                return validatedValue;
            }
        }
    }
    
    /**
     * A double option whose slot comes from doubleCount. Its default is copied into defaultDoubles
     * by copyDefaults.
     */
    public static class DoubleOption extends Option
    {
        private double defaultValue = 0;

        protected DoubleOption(String key)
        {
            super(key, doubleCount++);
        }

        protected DoubleOption(String key, double value)
        {
            this(key);

            this.defaultValue = value;
        }

        /**
         * A present value goes through GeneralUtil.parseDoubleOr, passing the option's default as
         * the fallback.
         */
        protected void parseValue(AppletCallback steam, DocumentConfig config, String key)
        {
            String value = this.lookupValue(steam, config, key);

            if (value != null)
            {
                double numberValue = GeneralUtil.parseDoubleOr(value,
                                this.defaultValue);
                config.setDoubleValue(this.index, numberValue);
            }
        }

        protected void storeDefault(DocumentConfig config)
        {
            config.setDoubleValue(getIndex(), defaultValue);
        }
        
        protected boolean isGroupMember()
        {   
            for (int i = 0; i < doubleGroupIds.length; i++)
            {
                if (doubleGroupIds[i] == this.index)
                {
                    return true;
                }
            }

            return false;
        }

        /**
         * Uses exact ==, so the stored value must equal the default bit for bit to count as
         * unchanged.
         */
        protected boolean isChanged(DocumentConfig config)
        {            
            if (config.doubleValues[index] == defaultDoubles[index])
            {
                return false;
            }
            
            return true;
        }
        
        protected Object currentValue(DocumentConfig config)
        {            
            double doubleValue = config.doubleValues[index];
            
            return new Double(doubleValue);
        }
    }
    
    /**
     * An unchanging pair of a keyword and a color. resetToDefaults and RGB parsing fill only the
     * color; "none" fills only the keyword.
     */
    public static class ColorSetting
    {
        private final String stringValue;
        private final Color colorValue;

        public ColorSetting(String key, Color value)
        {
            this.colorValue = value;
            this.stringValue = key;
        }

        /**
         * Copies both fields. setColorValue checks for null before calling this, since a null
         * setting would throw here.
         */
        public ColorSetting(ColorSetting setting)
        {
            this.colorValue = setting.colorValue;
            this.stringValue = setting.stringValue;
        }
    }
}
