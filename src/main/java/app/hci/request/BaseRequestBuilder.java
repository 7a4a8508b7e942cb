/*
 * Builds the common HCI request envelope that the request builders in this package extend. The
 * constructor validates and copies version, language, authentication, app flags and client info
 * into public fields. createRequest turns them into a fresh HCIRequest with auth, client and
 * optional extension, and wrapService or wrapFrames attach service frames to that header. Each
 * frame gets its own config from createConfig, which subclasses may extend after the call.
 */
package app.hci.request;

import android.os.Build;

import app.common.AppFlags;
import app.common.LabelSet;
import app.common.StationInfo;
import app.hci.tariff.TariffRequestProvider;

import de.talnolor.hci.model.HCIAuth;
import de.talnolor.hci.model.HCIAuthType;
import de.talnolor.hci.model.HCIClient;
import de.talnolor.hci.model.HCIClientId;
import de.talnolor.hci.model.HCIClientType;
import de.talnolor.hci.model.HCIExtension;
import de.talnolor.hci.model.HCIPolylineEncoding;
import de.talnolor.hci.model.HCIRequest;
import de.talnolor.hci.model.HCIRequestConfig;
import de.talnolor.hci.model.HCIServiceMethod;
import de.talnolor.hci.model.HCIServiceRequest;
import de.talnolor.hci.model.HCIServiceRequestFrame;
import de.talnolor.hci.model.HCITariffRequest;
import de.talnolor.hci.model.HCIVersion;

import java.util.Collections;
import java.util.List;

public abstract class BaseRequestBuilder {

    public String language;
    public TariffRequestProvider tariffProvider;
    public AppFlags configuration;
    public StationInfo client;
    public HCIVersion version;
    public HCIAuthType authType;
    public String authId;
    public String authHash;
    public String user;
    public String password;

    /**
     * Language, configuration, authentication and client must be non-null, or an
     * IllegalArgumentException is thrown; the version string is converted before those checks. The
     * LabelSet fields are reused for auth: name gives the type, shortName the aid, code the user
     * and url the password.
     */
    public BaseRequestBuilder(String version, String language, LabelSet authentication, AppFlags configuration, StationInfo client, TariffRequestProvider tariffProvider) {
        this.version = HCIVersion.fromValue(version);

        if (language == null) {
            throw new IllegalArgumentException("missing language");
        }

        this.language = language;

        if (configuration == null) {
            throw new IllegalArgumentException("missing configuration");
        }

        this.configuration = configuration;

        if (authentication == null) {
            throw new IllegalArgumentException("missing authentication");
        }

        this.authType = HCIAuthType.fromValue(authentication.name);
        this.authId = authentication.shortName;
        // The hash starts out null, so an auth type that needs a hash only passes createRequest
        // once this public field has been set.
        this.authHash = null;
        this.user = authentication.code;
        this.password = authentication.url;

        if (client == null) {
            throw new IllegalArgumentException("missing client");
        }

        this.client = client;

        this.tariffProvider = tariffProvider;
    }

    /**
     * Returns a new config on each call, so a caller can add settings to its copy without
     * affecting other frames.
     */
    public HCIRequestConfig createConfig() {
        HCIRequestConfig config = new HCIRequestConfig();
        config.setPolyEnc(HCIPolylineEncoding.GPA);
        return config;
    }

    public HCIRequest createRequest() {
        HCIRequest request = new HCIRequest();

        request.setVer(this.version);

        request.setLang(this.language);

        HCIAuth auth = new HCIAuth();
        auth.setType(this.authType);
        auth.setAid(this.authId);
        auth.setUser(this.user);
        auth.setPw(this.password);
        auth.setHash(this.authHash);

        // check HCIAuth object so we can be sure all needed authentication attributes are valid
        switch (auth.getType().ordinal()) {
            case 0:
                if (authId == null) {
                    throw new IllegalArgumentException("wrong configuration for authentication");
                }
                break;

            case 2:
                if (authHash == null) {
                    throw new IllegalArgumentException("wrong configuration for authentication");
                }
                break;

            case 4:
                if (user == null || password == null) {
                    throw new IllegalArgumentException("wrong configuration for authentication");
                }
                break;
        }

        request.setAuth(auth);

        HCIClient client = new HCIClient();
        // Client fields also come from the generic StationInfo: name is converted to the client
        // id, shortName becomes the name, code the user agent, and url and type go to l and v.
        client.setId(HCIClientId.fromValue(this.client.name));
        client.setName(this.client.shortName);
        client.setUa(this.client.code);
        client.setType(HCIClientType.AND);
        client.setOs("Android " + Build.VERSION.RELEASE);
        client.setL(this.client.url);
        client.setV(this.client.type);

        if (this.client.position != null) {
            // Resolution is written as x then y, so a position of (1080, 1920) gives "1080x1920";
            // without a position the field stays unset.
            client.setRes(this.client.position.x + "x" + this.client.position.y);
        }
        request.setClient(client);

        String ext = this.configuration.label;
        if (ext != null) {
            request.setExt(HCIExtension.fromValue(ext));
        }

        return request;
    }

    /**
     * Puts one request into a single frame with no id, using the default config, and wraps it in a
     * new envelope.
     */
    public HCIRequest wrapService(HCIServiceRequest request, HCIServiceMethod method) {
        HCIServiceRequestFrame f = new HCIServiceRequestFrame();

        f.setCfg(createConfig());
        f.setMeth(method);
        f.setReq(request);

        return wrapFrames(Collections.singletonList(f));
    }

    public HCIRequest wrapFrames(List<HCIServiceRequestFrame> frames) {
        HCIRequest request = createRequest();

        request.setSvcReqL(frames);

        return request;
    }

    /**
     * Check if TariffProvider is set and create HCITariffRequest object.
     */
    public HCITariffRequest createTariffRequest() {
        // Returns null when no provider was passed to the constructor, so callers must accept a
        // missing tariff request.
        if (this.tariffProvider != null) {
            return this.tariffProvider.create();
        } else {
            return null;
        }
    }

}
