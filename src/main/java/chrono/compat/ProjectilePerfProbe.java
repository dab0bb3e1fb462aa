package chrono.compat;

/**
 * Counts the dynamic Palladium property registrations for custom projectiles and the time they
 * took, so their cost can be read off while profiling.
 */
public final class ProjectilePerfProbe {

    private static long registrations;
    private static long cachedRegistrations;
    private static long totalNanos;

    private ProjectilePerfProbe() {
    }

    /**
     * @param cached true when the property already existed and only a lookup was timed
     */
    public static synchronized void recordDynamicPropertyRegistration(boolean cached, long elapsedNanos) {
        // Every call counts, cached or not; cachedRegistrations is the part that was only a
        // lookup.
        registrations++;
        if (cached) {
            cachedRegistrations++;
        }
        // Time spent on cached lookups is added too.
        totalNanos += elapsedNanos;
    }
}
