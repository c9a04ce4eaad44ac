/*
 * Both tests build an AuthenticationRequest without sending it. The first reads back its URL and
 * body, and the second feeds parseNetworkResponse a hand-made Volley NetworkResponse.
 */
package com.torralio.androidapp.account.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.android.volley.NetworkResponse;
import com.torralio.android.archives.AppTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The sign-in: its credentials posted in the body, and an answer that can't be read counts as a
 * refused sign-in, not a crash.
 */
@RunWith(AppTestRunner.class)
public class AuthenticationRequestTest {

    @Test
    public void credentialsGoInTheBodyNotInTheUrl() {
        String url = "https://mobiles.publisher.example/ws/1/auth/login/";
        // The last two arguments are null because the request is never queued.
        AuthenticationRequest request = new AuthenticationRequest(url, "abonne@example.com", "archives 2015", null, null);
        // The URL stays as given, with no query added.
        assertEquals(url, request.getUrl());
        // The form is URL-encoded, so "@" becomes %40 and the space becomes "+". remember=1 is
        // always appended.
        assertEquals("login=abonne%40example.com&password=archives+2015&remember=1",
                new String(request.getBody(), StandardCharsets.UTF_8));
    }

    @Test
    public void unreadableAnswerIsARefusedSignIn() {
        AuthenticationRequest request = new AuthenticationRequest("https://mobiles.publisher.example/ws/1/auth/login/",
                "abonne@example.com", "archives2015", null, null);
        // The answer sets a cookie, yet because its HTML body can't be read, no cookie may come
        // back from it either.
        Header[] headers = {new BasicHeader("Set-Cookie", "session=t1; Domain=mobiles.news.example; Path=/")};
        // Status 200 is given deliberately: even a successful HTTP status with an unreadable body
        // must parse as a refusal. The .result field is the value parsed from the answer.
        AuthenticationResponse response = request.parseNetworkResponse(new NetworkResponse(200,
                "<html>maintenance</html>".getBytes(StandardCharsets.UTF_8), Collections.<String, String>emptyMap(), headers)).result;
        assertFalse(response.getResult());
        assertNull(response.getCookies());
    }
}
