/*
 * Reads one VAST Icon element into public fields, all in the constructor: attributes as strings,
 * floats or millisecond times, and the first StaticResource, IFrameResource and HTMLResource found
 * under it. It also reads the text of every IconViewTracking and the click-through and
 * click-tracking URLs from the first IconClicks element. Absent resources and an absent
 * click-through stay null, while both tracking lists are always created, possibly empty.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import java.util.ArrayList;
import java.util.List;

import jp.lorlevik.fluctsdk.shared.vast.Utils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VastIcon {
    public Float width;
    public Float height;
    public Float xPosition;
    public Float yPosition;
    public Integer durationMillis;
    public Integer offsetMillis;
    public String program;
    public String apiFramework;
    public Float pxRatio;

    public StaticResource staticResource;
    public String iFrameResource;
    public String htmlResource;

    public List<String> iconViewTrackings;

    public String iconClickThrough;
    public List<String> iconClickTrackings;

    /**
     * getAttribute returns an empty string, not null, for a missing attribute, so program and
     * apiFramework are empty strings then.
     */
    public VastIcon(Element element) {
        program = element.getAttribute("program");
        width = Utils.tryParseFloat(element.getAttribute("width"));
        height = Utils.tryParseFloat(element.getAttribute("height"));
        xPosition = Utils.tryParseFloat(element.getAttribute("xPosition"));
        yPosition = Utils.tryParseFloat(element.getAttribute("yPosition"));
        durationMillis = Utils.timeToMilliseconds(element.getAttribute("duration"), 0);
        offsetMillis = Utils.timeToMilliseconds(element.getAttribute("offset"), 0);
        apiFramework = element.getAttribute("apiFramework");
        pxRatio = Utils.tryParseFloat(element.getAttribute("pxratio"));

        Node node;

        // getElementsByTagName searches all descendants, not only direct children, and item(0)
        // gives null when nothing matches; only the first match of each resource type is used.
        node = element.getElementsByTagName("StaticResource").item(0);
        if (null != node) {
            Element e = (Element) node;
            staticResource = new StaticResource(e);
        }

        node = element.getElementsByTagName("IFrameResource").item(0);
        if (null != node) {
            iFrameResource = node.getTextContent();
        }

        node = element.getElementsByTagName("HTMLResource").item(0);
        if (null != node) {
            htmlResource = node.getTextContent();
        }

        iconViewTrackings = new ArrayList<>();
        // Every IconViewTracking at any depth is collected in document order.
        NodeList tNodes = element.getElementsByTagName("IconViewTracking");
        if (tNodes.getLength() > 0) {
            for (int i = 0; i < tNodes.getLength(); i++) {
                Node tn = tNodes.item(i);
                iconViewTrackings.add(tn.getTextContent());
            }
        }

        iconClickTrackings = new ArrayList<>();
        // node is reused here for IconClicks and then IconClickThrough; click trackings are
        // searched only inside the first IconClicks element.
        node = element.getElementsByTagName("IconClicks").item(0);
        if (null != node) {
            Element e = (Element) node;

            node = e.getElementsByTagName("IconClickThrough").item(0);
            if (null != node) {
                iconClickThrough = node.getTextContent();
            }

            tNodes = e.getElementsByTagName("IconClickTracking");
            for (int i = 0; i < tNodes.getLength(); i++) {
                Node tn = tNodes.item(i);
                iconClickTrackings.add(tn.getTextContent());
            }
        }
    }
}
