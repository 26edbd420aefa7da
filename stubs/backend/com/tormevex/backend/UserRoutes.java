/* The backend stand-in's handlers for the app's user screens. */
package com.tormevex.backend;

class UserRoutes {

    static void register() {
    }
}
