package app.license;

public class ResourceTables {
    /**
     * These arrays run parallel and are indexed by the license index, so all of them must keep the
     * same length.
     */
    public static final String[] licenseCodes = {"C00"};

    public static final String[] licenseLabels = {
            "요양보호사",
    };

    public static final int[] groupCounts = {5};
    public static final int[] groupSizes = {80};
    public static final int[] repeatCounts = {2};

    public static final int[] timeLimits = {60};
    public static final int[] waitTimes = {60};

    public static final int[] timeoutSeconds = {90};
}
