/* The backend stand-in's handlers for the app's video screens. */
package com.tormevex.backend;

class VideoRoutes {

    static void register() {
    }
}
