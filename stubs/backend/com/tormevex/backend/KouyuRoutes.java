/* The backend stand-in's handlers for the app's kouyu screens. */
package com.tormevex.backend;

class KouyuRoutes {

    static void register() {
    }
}
