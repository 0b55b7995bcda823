/*
 * Client of the Nitro backend. base() comes from the nitro.api setting (a system property); with
 * none set the backend is unavailable and every call fails with status 0. session signs in with
 * the player's uuid and name and keeps the token; authed posts JSON with it and, on a 401, signs
 * in afresh once. refresh tells the backend every 30 s that the session is live, and backs off to
 * 5 minutes while the backend can't be reached. tickOthers reports the other players in the world.
 */
package net.pridevan.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import net.minecraft.class_310;
import net.minecraft.class_320;

public final class NitroApi {
    /** A failed call; status is the HTTP status, or 0 when the server could not be reached. */
    public static final class ApiError extends RuntimeException {
        public final int status;

        public ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private NitroApi() {
    }

    public static String base() {
        return System.getProperty("nitro.api");
    }

    public static String undash(UUID id) {
        return id.toString().replace("-", "");
    }

    private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(8)).build();
    private static CompletableFuture<String> token;
    private static long nextRefresh;

    /** The session token; fresh, or a failed last try, signs in again. */
    public static synchronized CompletableFuture<String> session(boolean fresh) {
        if (fresh || token == null || token.isCompletedExceptionally()) {
            class_320 s = class_310.method_1551().method_1548();
            JsonObject body = new JsonObject();
            body.addProperty("uuid", undash(s.method_44717()));
            body.addProperty("name", s.method_1676());
            token = post("/api/session", body, null).thenApply(j -> j.get("token").getAsString());
        }
        return token;
    }

    public static CompletableFuture<JsonObject> authed(String path, JsonObject body) {
        return session(false).thenCompose(t -> post(path, body, t)).exceptionallyCompose(err -> {
            ApiError e = apiError(err);
            if (e == null || e.status != 401) return CompletableFuture.failedFuture(err);
            return session(true).thenCompose(t -> post(path, body, t));
        });
    }

    private static CompletableFuture<JsonObject> post(String path, JsonObject body, String token) {
        if (base() == null) return CompletableFuture.failedFuture(new ApiError(0, "Nitro is not available"));
        HttpRequest.Builder r = HttpRequest.newBuilder(URI.create(base() + path)).timeout(Duration.ofSeconds(15))
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(body.toString()));
        if (token != null) r.header("Authorization", "Bearer " + token);
        return HTTP.sendAsync(r.build(), HttpResponse.BodyHandlers.ofString()).handle((res, err) -> {
            if (err != null) throw new ApiError(0, String.valueOf(apiCause(err)));
            if (res.statusCode() / 100 != 2) throw new ApiError(res.statusCode(), res.body());
            return res.body().isBlank() ? new JsonObject() : JsonParser.parseString(res.body()).getAsJsonObject();
        });
    }

    private static Throwable apiCause(Throwable err) {
        while (err instanceof CompletionException && err.getCause() != null) err = err.getCause();
        return err;
    }

    /** Keeps the session live: every 30 s, or now when forced; 5 minutes after the backend was unreachable. */
    public static synchronized void refresh(boolean force) {
        long now = System.currentTimeMillis();
        if (base() == null || !force && now < nextRefresh) return;
        nextRefresh = now + 30_000;
        authed("/api/alive", new JsonObject()).whenComplete((j, err) -> {
            ApiError e = apiError(err);
            if (e != null && e.status == 0) {
                synchronized (NitroApi.class) {
                    nextRefresh = System.currentTimeMillis() + 300_000;
                }
            }
        });
    }

    /** Reports the other players in the world to the backend. */
    public static void tickOthers(List<UUID> others) {
        JsonArray ids = new JsonArray();
        for (UUID id : others) ids.add(undash(id));
        JsonObject body = new JsonObject();
        body.add("uuids", ids);
        authed("/api/others", body);
    }

    /** The ApiError inside err, or null when err is another failure. */
    public static ApiError apiError(Throwable err) {
        while (err instanceof CompletionException && err.getCause() != null) err = err.getCause();
        return err instanceof ApiError a ? a : null;
    }
}
