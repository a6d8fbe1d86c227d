/*
 * Reads a VAST StaticResource element: the creativeType attribute ("" when absent, per DOM
 * getAttribute) and the element's raw text as resourceUrl, with no trimming or URL check.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import org.w3c.dom.Element;

public class StaticResource {
    public String creativeType;
    public String resourceUrl;
    public StaticResource(Element staticResourceNode) {
        creativeType = staticResourceNode.getAttribute("creativeType");
        resourceUrl = staticResourceNode.getTextContent();
    }
}
