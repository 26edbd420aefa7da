/* The backend stand-in's handlers for the app's shell screens. */
package com.tormevex.backend;

class ShellRoutes {

    static void register() {
    }
}
