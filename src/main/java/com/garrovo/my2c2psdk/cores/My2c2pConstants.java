/*
 * Holds the SDK version string as a shared compile-time constant.
 */
package com.garrovo.my2c2psdk.cores;

public interface My2c2pConstants {
    String CONSTANT_SDK_VERSION		   = "3.0.4";
}
