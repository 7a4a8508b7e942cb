/*
 * Loads domain-specific public key pins from the haf_network_security_config XML resource and acts
 * as a HostnameVerifier that enforces them. The constructor walks network-security-config and
 * builds one DomainConfig per domain-config element from its domain rules and pin set. Any parse
 * error sets domainConfigs to null. findDomainConfig picks the first config whose rule matches a
 * host. verify first applies the platform hostname check, then compares the Base64-encoded SHA-256
 * of the leaf certificate's public key against that config's pins.
 */
package app.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Base64;
import android.util.Log;

import app.common.AppUtils;
import app.web.pinning.DomainConfig;
import app.web.pinning.DomainRule;
import app.web.pinning.Pin;

import de.talnolor.common.R;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@SuppressLint("NewApi")
public class TlsPinning implements HostnameVerifier {

    public List<DomainConfig> domainConfigs = new ArrayList<>();

    public TlsPinning(Context context) {
        try (XmlResourceParser xml = context.getResources().getXml(R.xml.haf_network_security_config)) {
            xml.next();
            xml.nextTag();
            // require throws unless the parser sits on a network-security-config start tag, which
            // sends control to the catch below.
            xml.require(XmlPullParser.START_TAG, null, "network-security-config");

            // 3 and 2 are XmlPullParser.END_TAG and START_TAG. The loop reads events until the
            // next end tag and hands each domain-config start tag to parseDomainConfig.
            while (xml.next() != 3) {
                if (xml.getEventType() != 2 || !"domain-config".equals(xml.getName())) continue;
                parseDomainConfig(xml);
            }

        } catch (XmlPullParserException | IOException e) {
            if (AppUtils.isDebugBuild()) {
                Log.e("TlsPinning", "Invalid TLS pinning configuration! HTTPS in WebViews is now disabled", e);
            }
            // Null rather than empty marks a broken file: PinningWebClient then blocks HTTPS, and
            // verify rejects every connection.
            this.domainConfigs = null;
        }
    }

    public final void parseDomainConfig(XmlResourceParser xml) throws IOException, XmlPullParserException {
        xml.require(XmlPullParser.START_TAG, null, "domain-config");

        ArrayList<DomainRule> domainRules = new ArrayList<>();
        HashSet<Pin> pins = new HashSet<>();

        while (xml.next() != 3) {
            if (xml.getEventType() != 2) continue;

            if ("domain".equals(xml.getName())) {
                xml.require(XmlPullParser.START_TAG, null, "domain");
                // includeSubdomains defaults to false when the attribute is absent.
                boolean includeSubdomains = xml.getAttributeBooleanValue(null, "includeSubdomains", false);

                String domain = "";
                if (xml.next() == XmlPullParser.TEXT) {
                    domain = xml.getText();
                    // After the text, nextTag moves to the closing tag that the next require
                    // checks.
                    xml.nextTag();
                }
                xml.require(XmlPullParser.END_TAG, null, "domain");

                domainRules.add(new DomainRule(domain, includeSubdomains));

            } else if ("pin-set".equals(xml.getName())) {
                xml.require(XmlPullParser.START_TAG, null, "pin-set");

                while (xml.next() != 3) {
                    if (xml.getEventType() != 2 || !"pin".equals(xml.getName())) continue;
                    xml.require(XmlPullParser.START_TAG, null, "pin");

                    String digest = xml.getAttributeValue(null, "digest");
                    if (digest == null) {
                        // Pins default to SHA-256 when no digest attribute is given, which is the
                        // algorithm verify computes.
                        digest = "SHA-256";
                    }

                    String pinValue = "";
                    if (xml.next() == XmlPullParser.TEXT) {
                        pinValue = xml.getText();
                        xml.nextTag();
                    }

                    xml.require(XmlPullParser.END_TAG, null, "pin");

                    // Pins go into a set, so duplicates collapse, and verify finds them with
                    // contains, which relies on Pin's equality.
                    pins.add(new Pin(digest, pinValue));
                }

                xml.require(XmlPullParser.END_TAG, null, "pin-set");

            }
        }

        // A config is added even when it lists no pins; in that case every certificate for its
        // domains fails verify.
        domainConfigs.add(new DomainConfig(domainRules, pins));
        xml.require(XmlPullParser.END_TAG, null, "domain-config");
    }

    public DomainConfig findDomainConfig(String host) {
        for (DomainConfig domainConfig : domainConfigs) {
            for (DomainRule domainRule : domainConfig.rules) {
                // Configs and rules are checked in file order, and the first match wins. For a
                // rule example.org with includeSubdomains, both example.org and a.example.org
                // match, but notexample.org does not because of the leading dot.
                if (domainRule.domain.equals(host) || (domainRule.includeSubdomains && host.endsWith("." + domainRule.domain))) {
                    return domainConfig;
                }
            }
        }
        return null;
    }

    // region HostnameVerifier
    @Override
    public boolean verify(String hostname, SSLSession session) {
        // The platform hostname check must pass first, so pinning only narrows what is accepted.
        if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)) {
            return false;
        }

        try {
            // Index 0 is the peer's own certificate, the start of the chain.
            Certificate certificate = session.getPeerCertificates()[0];

            // the pin is the base64 of the sha256 of the encoded public key
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] publicKey = certificate.getPublicKey().getEncoded();

            if( publicKey == null ) {
                Log.e("TlsPinning", "TLS Pinning error: public key does not support encoding");
                return false;
            }

            digest.update(publicKey);
            // NO_WRAP keeps the Base64 on one line so that it can equal the pin text read from the
            // XML.
            String actualPin = android.util.Base64.encodeToString(digest.digest(), Base64.NO_WRAP);

            if (domainConfigs == null) return false; // invalid configuration disables HTTPS
            DomainConfig domainConfig = findDomainConfig(hostname);
            if (domainConfig == null) return true; // fail open because we don't have config

            Set<Pin> expectedFingerprints = domainConfig.pins;
            // The actual pin is wrapped as a SHA-256 Pin, so configured pins with any other digest
            // never match.
            Pin expectedPin = new Pin("SHA-256", actualPin);
            boolean isValidPin = expectedFingerprints.contains(expectedPin);

            if (!isValidPin && AppUtils.isDebugBuild()) {
                Log.e(
                        "TlsPinning",
                        "TLS PINNING ERROR: Fingerprints do not match! expected: " + expectedFingerprints + " actual: " + expectedPin
                );
            }

            return isValidPin;

        } catch (SSLPeerUnverifiedException | NoSuchAlgorithmException e) {
            if (AppUtils.isDebugBuild()) {
                Log.e("TlsPinning", "Error in SSL pinning", e);
            }
            // A missing peer certificate or an unavailable digest algorithm rejects the
            // connection.
            return false;
        }
    }
    // endregion

}
