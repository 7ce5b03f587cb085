/*
 * Tests a JSP tag that looks up the redirect target of a short URL, against a local HTTP server
 * that answers every request with a 301 whose Location is "/long" plus the request path. Each test
 * drives the tag through a mock page context (setup, then doAfterBody, then doEndTag) and reads
 * the response text or a page attribute.
 */
package com.cj.untiny;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.VariableInfo;
import org.junit.*;
import org.springframework.mock.web.*;

public class UnTinyTagTest {

    private static String base;

    @BeforeClass
    public static void startShortUrlServer() throws Exception {
        // Port 0 lets the system pick a free port, which base records after start.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Location", "/long" + exchange.getRequestURI().getPath());
            // A length of -1 sends the 301 with no body.
            exchange.sendResponseHeaders(301, -1);
            exchange.close();
        });
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();
    }

    private String run(MockPageContext page, String body, String url, String id) throws Exception {
        UnTinyTag tag = new UnTinyTag();
        tag.setPageContext(page);
        tag.setId(id);
        tag.setUrl(url);
        tag.setBodyContent(new MockBodyContent(body, page.getOut()));
        tag.doAfterBody();
        tag.doEndTag();
        return ((MockHttpServletResponse) page.getResponse()).getContentAsString();
    }

    @Test
    public void writesLocationOfUrl() throws Exception {
        // The server decodes "%3Ca%3E" to "<a>", so the expected text shows the tag HTML-escaping
        // the Location. The follow-redirects check confirms the global setting is still on after
        // the tag ran.
        assertEquals("/long/&lt;a&gt;", run(new MockPageContext(), "", base + "/%3Ca%3E", null));
        assertTrue(HttpURLConnection.getFollowRedirects());
    }

    @Test
    public void bodyWinsAndLocationGoesToId() throws Exception {
        MockPageContext page = new MockPageContext();
        // A trimmed body beats the url attribute, and with an id the result goes to the page
        // attribute instead of the response.
        assertEquals("", run(page, " " + base + "/body\n ", base + "/url", "target"));
        assertEquals("/long/body", page.getAttribute("target"));
    }

    @Test(expected = JspException.class)
    public void noUrlThrows() throws Exception {
        // A whitespace-only body with no url counts as no URL.
        run(new MockPageContext(), " \n", null, null);
    }

    @Test
    public void declaresStringVariableNamedById() {
        VariableInfo[] info = new strVariable().getVariableInfo(new TagData(new Object[][] {{"id", "target"}}));
        assertEquals(1, info.length);
        assertEquals("target", info[0].getVarName());
        assertEquals("java.lang.String", info[0].getClassName());
        // Without an id, getVariableInfo returns null rather than an empty array.
        assertNull(new strVariable().getVariableInfo(new TagData(new Object[0][])));
    }
}
