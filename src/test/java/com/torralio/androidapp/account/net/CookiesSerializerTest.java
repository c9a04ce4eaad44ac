/*
 * Round-trips cookies through CookiesSerializer: toJSONString turns a list into JSON text, and
 * toCookieStrore turns that text back into a cookie store. Only name, value and domain are
 * compared, since those are all the helper sets.
 */
package com.torralio.androidapp.account.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torralio.android.archives.AppTestRunner;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The account's cookies as stored in its data and read back for the user sync.
 */
@RunWith(AppTestRunner.class)
public class CookiesSerializerTest {

    @Test
    public void cookiesComeBackWithNameValueAndDomain() {
        // Two cookies on different domains are used, so that each domain is shown to come back
        // with its own cookie.
        String json = CookiesSerializer.toJSONString(Arrays.<Cookie>asList(
                cookie("session", "t1", "mobiles.news.example"), cookie("lang", "fr", "www.publisher.example")));
        // The store's order is not asserted: each cookie is turned into name=value@domain and the
        // strings are sorted before comparing.
        assertEquals("[lang=fr@www.publisher.example, session=t1@mobiles.news.example]",
                CookiesSerializer.toCookieStrore(json).getCookies().stream()
                        .map(c -> c.getName() + "=" + c.getValue() + "@" + c.getDomain()).sorted().collect(Collectors.toList()).toString());
    }

    @Test
    public void unreadableJsonGivesNoCookieStore() {
        // Text that is not JSON gives null, not an empty store.
        assertNull(CookiesSerializer.toCookieStrore("session=t1"));
    }

    /**
     * The cookie carries only a name, a value and a domain, with no path or expiry.
     */
    private static Cookie cookie(String name, String value, String domain) {
        BasicClientCookie cookie = new BasicClientCookie(name, value);
        cookie.setDomain(domain);
        return cookie;
    }
}
