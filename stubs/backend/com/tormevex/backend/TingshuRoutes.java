/* The backend stand-in's handlers for the app's tingshu screens. */
package com.tormevex.backend;

class TingshuRoutes {

    static void register() {
    }
}
