/*
 * Carries one request's outcome: a body with null error, or an error with null body.
 */
package app.permission;

public final class HttpResult {
    public final String body;
    public final Exception error;

    public HttpResult(String body, Exception error) {
        this.body = body;
        this.error = error;
    }
}
