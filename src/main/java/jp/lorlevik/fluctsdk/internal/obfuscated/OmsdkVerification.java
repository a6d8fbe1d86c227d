/*
 * Holds one parsed ad verification entry: a vendor key, script resources, tracking events,
 * parameters and error reasons. It turns that entry into an Open Measurement
 * VerificationScriptResource. createVerificationResource passes createResource a factory backed by
 * the OMID library's static constructors. createResource accepts any factory implementation,
 * checks the list sizes and picks the with- or without-parameters form. Callers can test
 * hasSingleResource and hasErrorReasons first. This matters because createResource throws on bad
 * counts and getErrorReason reads index 0 without a size check.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import com.iab.omid.library.fluctjp.adsession.VerificationScriptResource;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import jp.lorlevik.fluctsdk.shared.omsdk.AdVerificationErrorReason;

class OmsdkVerification {
    private final String vendorKey;
    private final List<JavascriptResource> javascriptResources;
    private final List<VerificationEvent> verificationEvents;
    private final List<String> parameters;
    /**
     * An empty list means no error reason was recorded for this verification.
     */
    private final List<AdVerificationErrorReason> errorReasons;

    OmsdkVerification(
            String vendorKey,
            List<JavascriptResource> javascriptResources,
            List<VerificationEvent> verificationEvents,
            List<String> parameters,
            List<AdVerificationErrorReason> verificationErrorReasons
    ) {
        this.vendorKey = vendorKey;
        this.javascriptResources = javascriptResources;
        this.verificationEvents = verificationEvents;
        this.parameters = parameters;
        this.errorReasons = verificationErrorReasons;
    }

    public static class JavascriptResource {
        public final String vendor;
        public final Boolean required;
        public final URL url;

        public JavascriptResource(String vendor, Boolean required, URL url) {
            this.vendor = vendor;
            this.required = required;
            this.url = url;
        }
    }

    public static class VerificationEvent {
        public final String type;
        public final String value;

        public VerificationEvent(String type, String value) {
            this.type = type;
            this.value = value;
        }
    }

    public interface VerificationResourceFactory {
        VerificationScriptResource createWithParameters(String vendorKey, URL url, String parameters);

        VerificationScriptResource createWithoutParameters(URL url);
    }

    /**
     * Requires exactly one script resource and zero or one parameter string. One parameter uses
     * the vendor key, URL and parameter; none uses only the URL; two or more throw
     * IllegalArgumentException. The resource count is checked first, so zero or several resources
     * throw before the parameters are examined.
     */
    VerificationScriptResource createResource(VerificationResourceFactory resourceFactory) {
        if (!this.hasSingleResource()) {
            throw new IllegalArgumentException("<JavascriptResource/> must declare as a single item.");
        } else if (this.parameters.size() == 1) {
            return resourceFactory.createWithParameters(
                    this.vendorKey,
                    this.javascriptResources.get(0).url,
                    this.parameters.get(0)
            );
        } else if (this.parameters.size() != 0) {
            throw new IllegalArgumentException("<VerificationParameters/> must declare as a single-item or nothing.");
        } else {
            return resourceFactory.createWithoutParameters(this.javascriptResources.get(0).url);
        }
    }

    /**
     * Throws IndexOutOfBoundsException when the list is empty, so guard the call with
     * hasErrorReasons.
     */
    public AdVerificationErrorReason getErrorReason() {
        return this.errorReasons.get(0);
    }

    public boolean hasSingleResource() {
        return this.javascriptResources.size() == 1;
    }

    public boolean hasErrorReasons() {
        return this.errorReasons.size() > 0;
    }

    public VerificationScriptResource createVerificationResource() {
        return createResource(new VerificationResourceFactory() {
            @Override
            public VerificationScriptResource createWithParameters(String vendorKey, URL javaScriptResourceUrl, String verificationParameters) {
                return VerificationScriptResource.createVerificationScriptResourceWithParameters(vendorKey, javaScriptResourceUrl, verificationParameters);
            }

            @Override
            public VerificationScriptResource createWithoutParameters(URL javaScriptResourceUrl) {
                return VerificationScriptResource.createVerificationScriptResourceWithoutParameters(javaScriptResourceUrl);
            }
        });
    }

    /**
     * Returns the values of every event whose type is exactly "verificationNotExecuted", in list
     * order. The list is empty when there are none.
     */
    public List<String> getNotExecutedEvents() {
        return this.getEventValues("verificationNotExecuted");
    }

    private List<String> getEventValues(String eventType) {
        List<String> values = new ArrayList<>();

        for (int i = 0; i < this.verificationEvents.size(); i++) {
            VerificationEvent event = this.verificationEvents.get(i);
            if (eventType.equals(event.type)) {
                values.add(event.value);
            }
        }

        return values;
    }
}
