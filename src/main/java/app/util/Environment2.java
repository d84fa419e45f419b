package app.util;

import java.util.HashMap;

import license.info.ModuleInfo;
import ji.fileio.ConfigService;
import valritor.util.StringUtil;

/**
 * Environment manages environment specific configuration.
 */
public class Environment2 {

    /**
     * Get Environment given the symbolic name.
     */
    public static Environment2 getInstance(String name) {
        // Never returns null: an unregistered name throws, so the environment must first be
        // created through getOrCreate.
        Environment2 instance = findInstance(name);
        if (instance == null) {
            throw new RuntimeException("Environment not setup correctly");
        }

        return instance;
    }

    private static Environment2 findInstance(String name) {
        // Exact-name lookup; the raw HashMap needs the cast.
        synchronized (registry) {
            return (Environment2) registry.get(name);
        }
    }

    /**
     * Find Environment or create it.
     */
    public static Environment2 getOrCreate(String name, boolean shared, boolean local, boolean ro, String rootPath) {
        // Lookup and construction happen under one lock, so two threads asking for the same new
        // name end up with a single instance.
        synchronized (registry) {
            Environment2 ev = findInstance(name);
            if (ev != null) {
                return ev;
            }
            // No put here: the constructor registers the new instance itself.
            return new Environment2(name, shared, local, ro, rootPath);
        }
    }

    // Name of the environment
    private String environmentName;

    // Indicates if this environment is shared
    private boolean shared;

    // environment is read-only
    private boolean readOnly;

    // Indicates if environment is enabled
    private boolean enabled;

    // Is environment implicitly active?
    private boolean active;

    // Is environment secured?
    private boolean secured;

    // Local environment, never reported as online
    private boolean local;

    // Online state
    private boolean online;

    // If a writable environment, this will be the absolute root path
    private String rootPath;

    // System configuration service
    private ConfigService configService;

    // Environment registry
    private static HashMap registry = new HashMap();

    /**
     * Constructor.
     *
     * @param environmentName The name of this environment.
     * @param shared Shared property for environment.
     * @param local Local property; a local environment is never online.
     * @param readOnlyFlag Read-only property.
     * @param rootPath The absolute root path for a writable environment.
     */
    private Environment2(String environmentName, boolean shared,
        boolean local, boolean readOnlyFlag, String rootPath) {
        this.environmentName = environmentName;
        this.shared = shared;
        this.local = local;

        readOnly = readOnlyFlag;
        this.rootPath = rootPath;
        // New environments start enabled and active; secured and online start false.
        enabled = true;
        active = true;
        configService = null;
        // Registering here is what later lookups rely on; constructing a second environment with
        // the same name would replace the first in the registry.
        registry.put(environmentName, this);
    }

    /**
     * Set the configuration service for this environment.
     *
     * @param configService The configuration service to be set.
     */
    public void setConfigService(ConfigService configService) {
        this.configService = configService;
    }

    /**
     * Returns boolean indicating whether the environment is read-only.
     *
     * @return true if environment is read-only
     */
    public final boolean isReadOnly() {
        return readOnly;
    }

    /**
     * Returns boolean indicating whether the environment is shared.
     *
     * @return true if environment is shared
     */
    public final boolean isShared() {
        return shared;
    }

    /**
     * Set the online property of this environment.
     *
     * @param on The property to be set for online.
     */
    public final void setOnline(boolean on) {
        online = on;
    }

    /**
     * Returns state of online property. For local environments this is
     * always false.
     *
     * @return State of online property.
     */
    public final boolean isOnline() {
        // local environments are never online
        if (local) {
            return false;
        }

        return online;
    }

    /**
     * Enable this environment.
     *
     * @param enabled Boolean indicating if this environment is enabled.
     */
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Checks if this environment is enabled.
     *
     * @return boolean indicating if this environment is enabled.
     */
    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * Set the active flag true/false.
     *
     * @param active Boolean indicating if this environment is active.
     */
    public final void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Checks if this environment is active.
     *
     * @return boolean indicating if this environment is active.
     */
    public final boolean isActive() {
        return active;
    }

    /**
     * Checks if this environment is secured.
     *
     * @return boolean indicating whether this environment is secured
     */
    public final boolean isSecured() {
        return secured;
    }

    /**
     * Is this environment enabled and active, secured or unsupported.
     *
     * @return Boolean indicating whether or not this environment is available.
     */
    public final boolean isAvailable() {

        if (isEnabled()) {

            // A disabled environment is never available; an enabled one needs any one of active,
            // secured or the global unsupported flag.
            if (isActive() || isSecured() || StringUtil.isUnsupported()) {

                return true;
            }
        }

        return false;
    }

    /**
     * Resolve a relative path.
     *
     * @param relativePath The relative path to be resolved.
     *
     * @return String containing the resolved relative path.
     */
    public String resolvePath(String relativePath) {

        // Read-only environments have no writable root, so nothing is resolved.
        if (isReadOnly()) {
            return null;
        }

        String fullPath = getRootPath();

        // With no root path, null is returned and relativePath is ignored.
        if (fullPath != null) {

            // Avoids a doubled separator: "/data/" + "a.txt" and "/data" + "a.txt" both give
            // "/data/a.txt". A root may end in either slash, but "/" is what gets inserted.
            if (fullPath.endsWith("/") || fullPath.endsWith("\\")) {

                fullPath += relativePath;

            } else {

                fullPath += ("/" + relativePath);
            }
        }

        return fullPath;
    }

    /**
     * Get root path for writable environment.
     *
     * @return String containing value of root path.
     */
    public String getRootPath() {

        // The root path is hidden for read-only environments even if one was given at
        // construction.
        if (isReadOnly()) {
            return null;
        }

        return rootPath;
    }

    /**
     * Is Stellent support enabled?
     *
     * @return Boolean indicating whether or not Stellent support is enabled.
     */
    public boolean isStellentEnabled() {

        // False when no config service is set or the environment is offline, which a local one
        // always is; otherwise the "stellent" module info decides.
        ModuleInfo stellent = (configService != null) ? configService.getInfo("stellent") : null;

        return ((configService != null) && isOnline() && (stellent.isUsed()));
    }
}
