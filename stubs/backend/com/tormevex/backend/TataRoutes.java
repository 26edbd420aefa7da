/* The backend stand-in's handlers for the app's tata screens. */
package com.tormevex.backend;

class TataRoutes {

    static void register() {
    }
}
