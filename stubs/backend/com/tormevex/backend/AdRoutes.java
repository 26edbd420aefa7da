/* The backend stand-in's handlers for the app's ad settings (AdMgr) and monitor calls. */
package com.tormevex.backend;

class AdRoutes {

    static void register() {
    }
}
