package com.zentelio.dspearlfix7.util;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;

/**
 * Asks the resource site's legacy update API for the latest version of a resource. The system
 * property {@code dspearlfix.update-url} points it at another address.
 */
public final class UpdateChecker {

    private static final String URL = "https://api.spigotmc.org/legacy/update.php";

    private final int resourceId;

    public UpdateChecker(int resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * Completes off the main thread with the latest version when it is newer than {@code current},
     * else with null; a failure also completes with null.
     */
    public CompletableFuture<String> check(String current) {
        try {
            String address = System.getProperty("dspearlfix.update-url", URL) + "?resource=" + resourceId;
            HttpRequest request = HttpRequest.newBuilder(URI.create(address))
                    .timeout(Duration.ofSeconds(10)).GET().build();
            return HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build()
                    .sendAsync(request, HttpResponse.BodyHandlers.ofString())
                    .thenApply(response -> {
                        String latest = response.body().trim();
                        return response.statusCode() == 200 && newer(latest, current) ? latest : null;
                    })
                    .exceptionally(failure -> null);
        } catch (RuntimeException badAddress) {
            return CompletableFuture.completedFuture(null);
        }
    }

    /** Compared as dotted numbers, so 7.10 is newer than 7.9; an empty answer is never newer. */
    static boolean newer(String latest, String current) {
        String[] a = latest.split("\\.");
        String[] b = current.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? number(a[i]) : 0;
            long y = i < b.length ? number(b[i]) : 0;
            if (x != y) return x > y;
        }
        return false;
    }

    /** The leading digits of a part, so "0-SNAPSHOT" reads as 0. */
    private static long number(String part) {
        String digits = part.trim().replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
}
