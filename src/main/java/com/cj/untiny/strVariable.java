/*
 * Declares to the JSP translator a String scripting variable named by the tag's id attribute and
 * available after the end tag, or none when id is absent.
 */
package com.cj.untiny;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class strVariable extends TagExtraInfo {

    public VariableInfo[] getVariableInfo(TagData data) {
        String id = data.getAttributeString("id");
        if (id == null) {
            return null;
        }
        VariableInfo info = new VariableInfo(id, "java.lang.String", true, VariableInfo.AT_END);
        return new VariableInfo[] { info };
    }
}
