package jp.lorlevik.fluctsdk.internal.obfuscated;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * the data model for VAST's `Tracking` element
 */
public class VastTracking {
    /**
     * the text content of the first `Tracking` element
     */
    public final String trackingUrl;

    /**
     * @param element DOM Element
     */
    public VastTracking(Element element) {
        // Takes the first Tracking descendant. An element without one has no item 0, and the call
        // on it fails.
        trackingUrl = element.getElementsByTagName("Tracking").item(0).getTextContent();
    }

    /**
     * Checks whether creativeView exists in event attribute of `Tracking` element.
     *
     * @param element DOM Element
     * @return Whether or not creativeView exists in event attribute of `Tracking` element.
     */
    public static boolean isCreativeView(Element element) {
        NodeList trackingList = element.getElementsByTagName("Tracking");
        // True only when exactly one Tracking element exists and its event attribute is
        // creativeView. A missing event attribute makes getNamedItem return null, which gives
        // false.
        if (trackingList.getLength() != 1) {
            return false;
        }
        Node item = trackingList.item(0);
        NamedNodeMap attributes = item.getAttributes();
        Node event = attributes.getNamedItem("event");
        return event != null && event.getNodeValue().equals("creativeView");
    }
}
