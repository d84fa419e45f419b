package ji.adjustment;

/**
 * An object added to a viewer (addAdjuster) to take part in the adjustment of its images.
 */
public interface Adjuster {
}
