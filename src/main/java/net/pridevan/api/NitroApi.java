/*
 * Client of the Nitro backend. base() comes from the nitro.api setting (a system property); with
 * none set the backend is unavailable and every call fails with status 0.
 */
package net.pridevan.api;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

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

    public static CompletableFuture<String> session(boolean fresh) {
        return CompletableFuture.failedFuture(new ApiError(0, "Nitro is not available"));
    }

    public static CompletableFuture<JsonObject> authed(String path, JsonObject body) {
        return CompletableFuture.failedFuture(new ApiError(0, "Nitro is not available"));
    }

    public static void refresh(boolean force) {
    }

    public static void tickOthers(List<UUID> others) {
    }

    /** The ApiError inside err, or null when err is another failure. */
    public static ApiError apiError(Throwable err) {
        while (err instanceof CompletionException && err.getCause() != null) err = err.getCause();
        return err instanceof ApiError a ? a : null;
    }
}
