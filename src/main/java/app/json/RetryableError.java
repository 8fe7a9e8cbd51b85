package app.json;

/**
 * Marks a response handler whose failed request may be retried. Handlers test for it in
 * shouldRetry and their error hooks.
 */
public interface RetryableError
{
}
