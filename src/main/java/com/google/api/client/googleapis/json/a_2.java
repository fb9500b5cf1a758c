package com.google.api.client.googleapis.json;

import c.a.b.a.c.o;
import c.a.b.a.c.s;
import c.a.b.a.c.t;
import c.a.b.a.d.c_2;
import c.a.b.a.d.f;
import c.a.b.a.d.i;
import c.a.b.a.f.c0;
import c.a.b.a.f.d0;
import c.a.b.a.f.y;

import java.io.IOException;

public class a_2 extends t {
    a_2(t.a_2 builder, GoogleJsonError details) {
        super(builder);
    }

    // Builds the exception from a response, reading its "error" object if the body is JSON.
    public static com.google.api.client.googleapis.json.a_2 a(c_2 jsonFactory, s response) {
        t.a_2 builder = new t.a_2(response.g(), response.h(), response.e());
        y.a(jsonFactory);
        GoogleJsonError details = null;
        String detailString = null;
        try {
            // Parses only non-empty JSON bodies; any other body is kept as plain text in the
            // detail string.
            if (!response.j() && o.b("application/json; charset=UTF-8", response.d()) && response.b() != null) {
                f parser = null;
                try {
                    parser = jsonFactory.a(response.b());
                    i currentToken = parser.e();
                    // A fresh parser may not be on a token yet, so it is advanced once to reach
                    // the first token.
                    if (currentToken == null) {
                        currentToken = parser.n();
                    }
                    if (currentToken != null) {
                        // Moves to the "error" field; if that field is missing, the parser ends on
                        // END_OBJECT and no details are parsed.
                        parser.a("error");
                        if (parser.e() != i.END_OBJECT) {
                            details = parser.a(GoogleJsonError.class);
                            detailString = details.toPrettyString();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Without a parser the response is closed directly. If details were parsed,
                    // the parser is left open; otherwise it is closed here.
                    if (parser == null) {
                        response.i();
                    } else if (details == null) {
                        parser.a();
                    }
                }
            } else {
                detailString = response.k();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        StringBuilder message = t.a(response);
        // Detail text is appended only when present, so the message is just the status line when
        // nothing was read.
        if (!d0.a(detailString)) {
            message.append(c0.a);
            message.append(detailString);
            builder.a(detailString);
        }
        builder.b(message.toString());
        return new com.google.api.client.googleapis.json.a_2(builder, details);
    }
}
