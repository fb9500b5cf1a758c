/*
 * Turns a failed HTTP response into an HttpResponseException whose message carries the response's
 * status line plus any detail text. a(...) tries to parse the JSON "error" object from error
 * bodies served as UTF-8 JSON, and otherwise reads the whole body as a string. Either result, when
 * non-empty, is appended to the message and also set as the builder's content.
 */
package com.google.api.client.googleapis.json;

import com.google.api.client.http.HttpMediaType;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.JsonParser;
import com.google.api.client.json.JsonToken;
import com.google.api.client.util.Preconditions;
import com.google.api.client.util.StringUtils;
import com.google.api.client.util.Strings;

import java.io.IOException;

public class a_2 extends HttpResponseException {
    a_2(HttpResponseException.Builder builder, GoogleJsonError details) {
        super(builder);
    }

    // Builds the exception from a response, reading its "error" object if the body is JSON.
    public static a_2 a(JsonFactory jsonFactory, HttpResponse response) {
        HttpResponseException.Builder builder = new HttpResponseException.Builder(response.getStatusCode(), response.getStatusMessage(), response.getHeaders());
        Preconditions.checkNotNull(jsonFactory);
        GoogleJsonError details = null;
        String detailString = null;
        try {
            // The JSON path is taken only for a non-success status with a content type matching
            // application/json with UTF-8 (parameters ignored) and a non-null body; every other
            // case, success responses included, falls to parseAsString.
            if (!response.isSuccessStatusCode() && HttpMediaType.equalsIgnoreParameters("application/json; charset=UTF-8", response.getContentType()) && response.getContent() != null) {
                JsonParser parser = null;
                try {
                    parser = jsonFactory.createJsonParser(response.getContent());
                    JsonToken currentToken = parser.getCurrentToken();
                    // A fresh parser may not yet sit on a token, so it is advanced once; a null
                    // token after that means an empty body, and nothing is parsed.
                    if (currentToken == null) {
                        currentToken = parser.nextToken();
                    }
                    if (currentToken != null) {
                        parser.skipToKey("error");
                        // skipToKey stops at END_OBJECT when the key is absent, so details stays
                        // null for a body without an "error" field.
                        if (parser.getCurrentToken() != JsonToken.END_OBJECT) {
                            details = parser.parseAndClose(GoogleJsonError.class);
                            detailString = details.toPrettyString();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // parseAndClose has already closed the parser when details is set; otherwise
                    // the parser, or the response content if no parser was made, is released here.
                    if (parser == null) {
                        response.ignore();
                    } else if (details == null) {
                        parser.close();
                    }
                }
            } else {
                detailString = response.parseAsString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        StringBuilder message = HttpResponseException.computeMessageBuffer(response);
        if (!Strings.isNullOrEmpty(detailString)) {
            message.append(StringUtils.LINE_SEPARATOR);
            message.append(detailString);
            builder.setContent(detailString);
        }
        builder.setMessage(message.toString());
        return new a_2(builder, details);
    }
}
