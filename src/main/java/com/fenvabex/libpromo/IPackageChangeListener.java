package com.fenvabex.libpromo;

/**
 * Hears packages being installed or removed on the device.
 */
public interface IPackageChangeListener {
    void onAdded(String packageName);

    void onRemoved(String packageName);
}
