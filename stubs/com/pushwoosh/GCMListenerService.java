/*
 * Plain stand-in for the push library's GCMListenerService (the library is not served by any
 * registry): GCMListenerRouterService forwards accepted messages to it, and it takes them without
 * showing anything.
 */
package com.pushwoosh;

import com.google.android.gms.gcm.GcmListenerService;

public class GCMListenerService extends GcmListenerService {
}
