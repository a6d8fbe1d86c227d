/*
 * Turns a VAST ad's extension nodes into OmsdkVerification objects. getVerifications scans
 * vastAd.extensions for elements whose type attribute is AdVerifications and passes each
 * Verification element under them to parse. parse gathers that element's omid script URLs,
 * tracking events and parameter texts. Results keep document order, one per Verification element,
 * and the only state is the ad given at construction.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import jp.lorlevik.fluctsdk.shared.omsdk.AdVerificationErrorReason;
import jp.lorlevik.fluctsdk.shared.vast.VastAd;

/**
 * Reads the OM verifications of a VAST ad: each <Verification> of its
 * <Extension type="AdVerifications">, with the omid JavaScript resource, parameters and tracking
 * events. A verification without a usable omid script gets an error reason.
 */
public class VastVerificationParser {
    private final VastAd vastAd;

    public VastVerificationParser(VastAd vastAd) {
        this.vastAd = vastAd;
    }

    public List<OmsdkVerification> getVerifications() {
        List<OmsdkVerification> verifications = new ArrayList<>();
        NodeList extensions = vastAd.extensions;
        // A null extensions list is checked in the loop condition, so an ad without extensions
        // gives an empty list instead of failing.
        for (int i = 0; extensions != null && i < extensions.getLength(); i++) {
            Node extension = extensions.item(i);
            // Non-element nodes such as text or comments are skipped before the cast, and an
            // element without a type attribute yields an empty string, so it is skipped too.
            if (!(extension instanceof Element) || !"AdVerifications".equals(((Element) extension).getAttribute("type"))) {
                continue;
            }
            // getElementsByTagName searches all descendants, not only direct children.
            NodeList nodes = ((Element) extension).getElementsByTagName("Verification");
            for (int j = 0; j < nodes.getLength(); j++) {
                verifications.add(parse((Element) nodes.item(j)));
            }
        }
        return verifications;
    }

    private OmsdkVerification parse(Element verification) {
        String vendor = verification.getAttribute("vendor");
        List<OmsdkVerification.JavascriptResource> resources = new ArrayList<>();
        List<AdVerificationErrorReason> errors = new ArrayList<>();
        NodeList scripts = verification.getElementsByTagName("JavaScriptResource");
        for (int i = 0; i < scripts.getLength(); i++) {
            Element script = (Element) scripts.item(i);
            // Scripts for other API frameworks are passed over without recording an error, and the
            // match ignores case, so OMID and omid both count.
            if (!"omid".equalsIgnoreCase(script.getAttribute("apiFramework"))) {
                continue;
            }
            try {
                // The second argument is false only when browserOptional is exactly the lowercase
                // string true, so a missing attribute passes true.
                resources.add(new OmsdkVerification.JavascriptResource(vendor,
                        !"true".equals(script.getAttribute("browserOptional")), new URL(script.getTextContent().trim())));
            } catch (MalformedURLException e) {
                // A bad URL adds one error for that script and the loop continues, so the
                // verification's other valid scripts are still kept.
                errors.add(AdVerificationErrorReason.ERROR_DURING_RESOURCE_LOAD);
            }
        }
        // VERIFICATION_NOT_SUPPORTED is added only when no omid script was seen at all; if every
        // omid script had a bad URL, the list already holds their load errors.
        if (resources.isEmpty() && errors.isEmpty()) {
            errors.add(AdVerificationErrorReason.VERIFICATION_NOT_SUPPORTED);
        }
        List<OmsdkVerification.VerificationEvent> events = new ArrayList<>();
        NodeList trackings = verification.getElementsByTagName("Tracking");
        for (int i = 0; i < trackings.getLength(); i++) {
            Element tracking = (Element) trackings.item(i);
            events.add(new OmsdkVerification.VerificationEvent(tracking.getAttribute("event"), tracking.getTextContent().trim()));
        }
        List<String> parameters = new ArrayList<>();
        NodeList params = verification.getElementsByTagName("VerificationParameters");
        for (int i = 0; i < params.getLength(); i++) {
            parameters.add(params.item(i).getTextContent().trim());
        }
        return new OmsdkVerification(vendor, resources, events, parameters, errors);
    }
}
