package com.SYVOVIO.goose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class ContentExtractorTest {
    private HttpServer server;
    private String base;

    @Before
    public void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        page("/og", "<html><head><title>Plain</title><meta property=\"og:title\" content=\"Maratona\">"
                + "<meta name=\"description\" content=\"42 km\"><meta property=\"og:image\" content=\"/flyer.jpg\"></head>"
                + "<body><nav>menu</nav><p>Largada as 7h.</p><img src=\"/other.jpg\"></body></html>");
        page("/plain", "<html><head><title>Corrida</title></head><body><p>Texto</p><img src=\"img/a.png\"></body></html>");
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void takesTheOpenGraphTitleDescriptionTextAndImage() {
        Article article = new ContentExtractor(new Configuration("cache")).extractContent(base + "/og", true);
        assertEquals("Maratona", article.getTitle());
        assertEquals("42 km", article.getMetaDescription());
        assertEquals("Largada as 7h.", article.getCleanedArticleText());
        assertEquals(base + "/flyer.jpg", article.getTopImage().getImageSrc());
    }

    @Test
    public void fallsBackToThePageTitleAndItsFirstImage() {
        Article article = new ContentExtractor(new Configuration("cache")).extractContent(base + "/plain", true);
        assertEquals("Corrida", article.getTitle());
        assertEquals(base + "/img/a.png", article.getTopImage().getImageSrc());
    }

    @Test
    public void aPageThatCannotBeFetchedGivesAnEmptyArticle() {
        server.stop(0);
        Article article = new ContentExtractor(new Configuration("cache")).extractContent(base + "/og", true);
        assertTrue(article.getTitle() == null || article.getTitle().isEmpty());
    }

    private void page(String path, String html) {
        server.createContext(path, exchange -> {
            byte[] body = html.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/html");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }
}
