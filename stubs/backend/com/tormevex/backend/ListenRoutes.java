/* The backend stand-in's handlers for the app's listen screens. */
package com.tormevex.backend;

class ListenRoutes {

    static void register() {
    }
}
