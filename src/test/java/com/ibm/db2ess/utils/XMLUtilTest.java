package com.ibm.db2ess.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** unescape gives back the text that escape was given. */
public class XMLUtilTest {

    @Test
    public void unescapeRestoresTextThatHoldsEntities() {
        String text = "Tom &#65; &apos;Jerry&apos; &quot;x&quot; &lt;b&gt;\nend";

        assertEquals(text, XMLUtil.unescape(XMLUtil.escape(text)));
    }
}
