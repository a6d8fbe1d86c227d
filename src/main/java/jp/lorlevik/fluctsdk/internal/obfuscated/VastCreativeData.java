/*
 * Parses a VAST creative element into click, tracking and NonLinear resource fields. Every lookup
 * uses getElementsByTagName, which searches all descendants, so each single-valued field takes the
 * first matching element anywhere under node. Click-tracking and event-tracking URLs are kept only
 * if UrlUtils.isValidUrl accepts them. clickThroughUrl and the three resources are stored as raw
 * text.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VastCreativeData {
    // Common children
    public Node adParameters;
    public String clickThroughUrl;
    public List<String> clickTrackingUrls;
    public Map<String, List<String>> trackingUrlsByEvent;
    // NonLinear children
    public StaticResource staticResource;
    public String iframeResource, htmlResource;

    public VastCreativeData(Element node) {
        // Parse NonLinear-specific children
        NodeList staticResources = node.getElementsByTagName("StaticResource");
        Node staticResourceNode = staticResources.item(0);
        if (staticResourceNode != null) {
            staticResource = new StaticResource((Element) staticResourceNode);
        }

        Node iframeResourceNode = node.getElementsByTagName("IFrameResource").item(0);
        if (iframeResourceNode != null) {
            iframeResource = iframeResourceNode.getTextContent();
        }

        Node htmlResourceNode = node.getElementsByTagName("HTMLResource").item(0);
        if (htmlResourceNode != null) {
            htmlResource = htmlResourceNode.getTextContent();
        }

        // Kept as the DOM node itself, or null when absent.
        adParameters = node.getElementsByTagName("AdParameters").item(0);

        Node clickThroughNode = node.getElementsByTagName("NonLinearClickThrough").item(0);
        if (clickThroughNode != null) {
            clickThroughUrl = clickThroughNode.getTextContent();
        }

        clickTrackingUrls = new ArrayList<>();
        NodeList clickTrackingNodeList = node.getElementsByTagName("NonLinearClickTracking");

        for (int i = 0; i < clickTrackingNodeList.getLength(); i++) {
            String url = clickTrackingNodeList.item(i).getTextContent();

            if (UrlUtils.isValidUrl(url)) {
                clickTrackingUrls.add(url);
            }
        }

        // Only the first TrackingEvents element is read, and URLs are grouped by their event
        // attribute in document order. For example, two start entries and one complete entry give
        // start with two URLs and complete with one. A Tracking element without the attribute is
        // stored under "".
        trackingUrlsByEvent = new HashMap<>();
        Node trackingEvents = node.getElementsByTagName("TrackingEvents").item(0);

        if (trackingEvents != null) {
            NodeList trackingNodes = ((Element) trackingEvents)
                    .getElementsByTagName("Tracking");
            for (int i = 0; i < trackingNodes.getLength(); ++i) {
                Element trackingNode = (Element) trackingNodes.item(i);
                String url = trackingNode.getTextContent();

                if (url != null && UrlUtils.isValidUrl(url)) {
                    String event = trackingNode.getAttribute("event");

                    List<String> urlPerEvent;

                    if (trackingUrlsByEvent.containsKey(event)) {
                        urlPerEvent = trackingUrlsByEvent.get(event);
                    } else {
                        urlPerEvent = new ArrayList<>();
                        trackingUrlsByEvent.put(event, urlPerEvent);
                    }

                    urlPerEvent.add(url);
                }
            }
        }
    }
}
