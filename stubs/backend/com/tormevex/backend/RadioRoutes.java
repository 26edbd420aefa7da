/* The backend stand-in's handlers for the app's radio screens. */
package com.tormevex.backend;

class RadioRoutes {

    static void register() {
    }
}
