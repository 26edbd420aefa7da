/* The backend stand-in's handlers for the app's read screens. */
package com.tormevex.backend;

class ReadRoutes {

    static void register() {
    }
}
