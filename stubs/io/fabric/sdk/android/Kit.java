// Stand-in for the unavailable crash reporting library: the base type of a kit passed to
// Fabric.with(). It does nothing.
package io.fabric.sdk.android;

/**
 * A kit that can be passed to {@link Fabric#with}.
 */
public abstract class Kit {
}
