/*
 * Result of one page extraction, with fields written directly by ContentExtractor. The strings
 * start empty, so an unfetched page still gives empty strings, and topImage stays null when no
 * image was chosen.
 */
package com.SYVOVIO.goose;

public class Article {
    String title = "";
    String metaDescription = "";
    String cleanedArticleText = "";
    Image topImage;

    public String getTitle() {
        return title;
    }

    public String getMetaDescription() {
        return metaDescription;
    }

    public String getCleanedArticleText() {
        return cleanedArticleText;
    }

    public Image getTopImage() {
        return topImage;
    }
}
