/*
 * Copies the idRegistry and idValue attributes and the text content of a DOM element into public
 * fields when it is constructed.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import org.w3c.dom.Element;

public class RegistryId {
    public String idRegistry;
    public String idValue;
    public String textContent;

    public RegistryId(Element element) {
        idRegistry = element.getAttribute("idRegistry");
        idValue = element.getAttribute("idValue");
        textContent = element.getTextContent();
    }
}
