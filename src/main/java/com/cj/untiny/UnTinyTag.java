/*
 * Looks up where a short link redirects: the URL comes from the trimmed tag body, or else from the
 * url attribute, and is sent as a HEAD request with redirects off so the Location header can be
 * read. The result is stored as a page attribute under id if one is set, otherwise it is written
 * HTML-escaped to the page. doAfterBody runs before doEndTag and hands it the body through sBody,
 * and dropData resets all fields afterwards.
 */
package com.cj.untiny;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class UnTinyTag extends BodyTagSupport {

    private String id = null;
    private String url = null;
    private String sBody = null;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public int doAfterBody() {
        BodyContent body = getBodyContent();
        if (body != null) {
            sBody = body.getString();
            body.clearBody();
        }
        if (sBody == null) {
            sBody = "";
        } else {
            sBody = sBody.trim();
        }
        return SKIP_BODY;
    }

    public int doEndTag() throws JspException {
        // the tag body takes precedence over the url attribute
        String myUrl = sBody;
        if (myUrl == null) {
            myUrl = url;
        } else if  (myUrl.length() == 0) {
            myUrl = url;
        }
        // Fails when neither the body nor the attribute gives a non-empty URL.
        if (myUrl == null) {
            throw new JspException("Location: could not get url");
        }
        if (myUrl.length() == 0) {
            throw new JspException("Location: could not get url");
        }
        try {
            URL myReq = new URL(myUrl);
            HttpURLConnection myHttpConnection = (HttpURLConnection) myReq.openConnection();
            // Without this the connection would follow the redirect, and the Location header of
            // the 3xx reply would be lost.
            myHttpConnection.setInstanceFollowRedirects(false);
            myHttpConnection.setRequestMethod("HEAD");
            // Sends the request; the status itself is ignored, so a reply without Location yields
            // "".
            myHttpConnection.getResponseCode();
            String locRet = myHttpConnection.getHeaderField("Location");
            if (locRet == null) {
                locRet = "";
            }
            if (id != null) {
                pageContext.setAttribute(id, locRet);
            } else {
                pageContext.getOut().write(locRet.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                        .replace("\"", "&quot;").replace("'", "&#39;"));
            }
        }
        catch (Exception e) {
            // Bad URLs, non-HTTP schemes (the cast) and I/O errors all end here.
            throw new JspException("Location: could not perform " + e);
        }
        // Clears state so a reused tag instance never picks up an earlier body or attributes.
        dropData();
        return EVAL_PAGE;
    }

    public void release() {
        dropData();
    }

    private void dropData() {
        id = null;
        url = null;
        sBody = null;
    }
}
