/* The backend stand-in's handlers for the app's book screens. */
package com.tormevex.backend;

class BookRoutes {

    static void register() {
    }
}
