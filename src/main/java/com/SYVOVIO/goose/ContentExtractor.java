package com.SYVOVIO.goose;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class ContentExtractor {
    private Configuration config;

    public ContentExtractor(Configuration config) {
        this.config = config;
    }

    // Fetches the page and takes its title, meta description, text and main image.
    // A page that cannot be fetched gives an empty Article: the chat shows whatever was found.
    public Article extractContent(String url, boolean processImages) {
        Article article = new Article();
        Document doc;
        try {
            doc = Jsoup.connect(url).userAgent("Mozilla/5.0 (Linux; Android)").timeout(10000).get();
        } catch (Exception e) {
            e.printStackTrace();
            return article;
        }

        String ogTitle = doc.select("meta[property=og:title]").attr("content");
        article.title = !ogTitle.isEmpty() ? ogTitle : doc.title();

        String description = doc.select("meta[name=description]").attr("content");
        article.metaDescription = !description.isEmpty() ? description : doc.select("meta[property=og:description]").attr("content");

        String ogImage = doc.select("meta[property=og:image]").attr("abs:content");

        // the article's own node: <article> if the page has one, else the body without its page furniture
        doc.select("script, style, noscript, nav, header, footer, aside, form").remove();
        Element top = doc.selectFirst("article");
        if (top == null) {
            top = doc.body();
        }

        if (processImages) {
            String src = !ogImage.isEmpty() ? ogImage : top.select("img[src]").attr("abs:src");
            if (!src.isEmpty()) {
                article.topImage = new Image(src);
            }
        }

        StringBuilder text = new StringBuilder();
        for (Element p : top.select("p")) {
            String t = p.text().trim();
            if (!t.isEmpty()) {
                if (text.length() > 0) {
                    text.append("\n\n");
                }
                text.append(t);
            }
        }
        article.cleanedArticleText = text.length() > 0 ? text.toString() : top.text().trim();
        return article;
    }
}
