/*
 * Builds a 404 response through the HTTP client's mock transport and passes it to a_2.a with a
 * Gson factory. It then checks the exception's message: the message starts with the status line
 * and holds either the JSON error message or, for a plain-text body, the body itself.
 */
package com.zalsadex.app;

import static org.junit.Assert.assertTrue;

import com.google.api.client.googleapis.json.a_2;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.testing.http.HttpTesting;
import com.google.api.client.testing.http.MockHttpTransport;
import com.google.api.client.testing.http.MockLowLevelHttpResponse;

import org.junit.Test;

public class GoogleJsonResponseExceptionTest {
    private static a_2 exceptionFor(String contentType, String body) throws Exception {
        MockLowLevelHttpResponse low = new MockLowLevelHttpResponse().setStatusCode(404).setReasonPhrase("Not Found")
                .setContentType(contentType).setContent(body);
        HttpRequest request = new MockHttpTransport.Builder().setLowLevelHttpResponse(low).build()
                .createRequestFactory().buildGetRequest(HttpTesting.SIMPLE_GENERIC_URL);
        // Without this, execute would throw on the 404 instead of returning the response for a_2.a
        // to inspect.
        request.setThrowExceptionOnExecuteError(false);
        return a_2.a(new GsonFactory(), request.execute());
    }

    @Test
    public void jsonErrorDetailsFollowStatusLine() throws Exception {
        a_2 e = exceptionFor("application/json; charset=UTF-8", "{\"error\":{\"code\":404,\"message\":\"File not found\"}}");
        assertTrue(e.getMessage(), e.getMessage().startsWith("404 Not Found"));
        assertTrue(e.getMessage(), e.getMessage().contains("File not found"));
    }

    @Test
    public void plainBodyIsKeptAsText() throws Exception {
        a_2 e = exceptionFor("text/plain", "Server down");
        assertTrue(e.getMessage(), e.getMessage().startsWith("404 Not Found"));
        assertTrue(e.getMessage(), e.getMessage().contains("Server down"));
    }
}
