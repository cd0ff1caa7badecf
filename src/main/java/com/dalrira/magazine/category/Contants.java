/*
 * Message code constants; the private constructor blocks instantiation.
 */
package com.dalrira.magazine.category;

public class Contants {

    private Contants() {
    }

    interface MSG {
        int LOAD_CACHE = 1118481;
        int LOAD_ADS = 1118754;
    }
}
