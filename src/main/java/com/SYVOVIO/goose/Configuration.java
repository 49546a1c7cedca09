/*
 * Holds one local storage path, fixed at construction and without a getter.
 */
package com.SYVOVIO.goose;

public class Configuration {
    private String localStoragePath;

    public Configuration(String localStoragePath) {
        this.localStoragePath = localStoragePath;
    }
}
