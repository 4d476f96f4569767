// Stand-in for Fabric's Kit: the base of the crash-reporting kits handed to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
