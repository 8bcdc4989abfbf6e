package app.license;

/**
 * Parallel per-license tables that AppSettings.loadSettings reads at one shared index, so every
 * array must keep the same length and row order.
 */
public class ResourceTables {
    public static final String[] licenseCodes = {"C00"};

    public static final String[] licenseLabels = {
            "요양보호사",
    };

    public static final int[] choiceCounts = {5};
    public static final int[] problemCounts = {80};
    public static final int[] subjectCounts = {2};

    public static final int[] passScores = {60};
    public static final int[] subjectPassScores = {60};

    public static final int[] testMinutes = {90};
}
