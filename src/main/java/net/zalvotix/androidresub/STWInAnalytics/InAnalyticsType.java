package net.zalvotix.androidresub.STWInAnalytics;

/**
 * Analytics backends that InAnalyticsBuilder can add.
 */
public enum InAnalyticsType {
    Facebook,
    Kochava
}
