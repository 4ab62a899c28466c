package com.RaldeDor.Util;

/**
 * The news server's endpoints. The base address is the system property rssfeed.server, by default
 * a server on this machine.
 */
public class MyUrls {

    public static final String BASE = System.getProperty("rssfeed.server", "http://localhost:8080/");

    public static final String homeEvents = BASE + "homeEvents";
    public static final String newsNotifications = BASE + "newsNotifications";
    public static final String newsAnalytics = BASE + "newsAnalytics";
    public static final String newsDetail = BASE + "newsDetail";
    public static final String newsKeywords = BASE + "newsKeywords";
    public static final String myNews = BASE + "myNews";
    public static final String topNews = BASE + "topNews";
    public static final String topNewsListing = BASE + "topNewsListing";
}
