/*
 * Immutable holder of one image source URL.
 */
package com.SYVOVIO.goose;

public class Image {
    private String imageSrc;

    public Image(String imageSrc) {
        this.imageSrc = imageSrc;
    }

    public String getImageSrc() {
        return imageSrc;
    }
}
