/*
 * Sends HCI requests as JSON and returns parsed results. buildUrl serializes the request with the
 * Gson instance from createParser, adds signing and metadata parameters to the shared urlBuilder,
 * and appends the JSON to the resolved URL. execute posts that URL through an HttpRequester and
 * parses the reply with parseResult. In playback mode execute answers from stored recordings
 * instead of the network, and in record mode it saves each result.
 */
package app.request.task;

import android.content.Context;
import android.util.Log;

import app.client.VersionInfo;
import app.common.AppUtils;
import app.core.utils.EncryptionUtils;
import app.common.StringDecoder;
import app.core.TalnolorException;
import app.events.request.ConnectionCallback;
import app.hci.util.HciUtils;
import app.net.http.Cancellable;
import app.net.http.HttpRequester;
import app.net.http.PushUtils;
import app.net.http.UrlBuilder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import de.talnolor.app.MainConfig;
import de.talnolor.data.TalnolorDataTypes;
import de.talnolor.hci.model.HCIClient;
import de.talnolor.hci.model.HCIRequest;
import de.talnolor.hci.model.HCIResult;
import de.talnolor.hci.model.HCIServiceResultFrame;
import de.talnolor.net.hci.HciRecorder;

import lombok.SneakyThrows;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HciClient
{
    /**
     * Finds the first title element non-greedily, across lines and in any case; for
     * "<TITLE>Error</TITLE>" group 1 is "Error".
     */
    public static final Pattern TITLE_PATTERN = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.MULTILINE);

    public Context context;
    public Gson parser;
    public Hashtable<String, String> headers;

    /**
     * Reused by every buildUrl call, so parameters from an earlier request stay and are
     * overwritten only when the same key is added again.
     */
    public UrlBuilder urlBuilder;

    public HciClient(Context context)
    {
        // The application context is kept so the client does not hold on to an activity.
        this.context = context.getApplicationContext();

        headers = new Hashtable<String, String>();
        headers.put("Content-Type", "application/json;charset=UTF-8");

        parser = createParser().create();
        urlBuilder = PushUtils.getHciUrls();
    }

    /**
     * Runs the main constructor, then replaces urlBuilder: host from the configKey preference and
     * path from URL_HCI_DOCUMENT_ALTERNATIVE when that key exists, otherwise the default HCI URLs.
     */
    public HciClient(Context context, String configKey)
    {
        this(context);

        if (configKey != null && MainConfig.instance.preferences.values.containsKey(configKey)) {
            urlBuilder = new UrlBuilder(MainConfig.instance.preferences.getString(configKey, null), MainConfig.instance.preferences.getString("URL_HCI_DOCUMENT_ALTERNATIVE", null));
        } else {
            urlBuilder = PushUtils.getHciUrls();
        }
    }

    public static GsonBuilder createParser()
    {
        GsonBuilder builder = new GsonBuilder();
        // Type hierarchy adapters also cover subclasses; the collection adapter drops empty
        // collections from the output.
        builder.registerTypeHierarchyAdapter(HCIServiceResultFrame.class, new PushRequester());
        builder.registerTypeHierarchyAdapter(Collection.class, new CollectionSerializer());
        // Keeps characters such as < and = unescaped in the JSON text.
        builder.disableHtmlEscaping();

        // apply the HCI version
        double version = AppUtils.getHciVersionNumber();
        // Gson then skips fields whose @Since or @Until versions fall outside this HCI version.
        builder.setVersion(version);

        return builder;
    }

    @SneakyThrows
    public HCIResult execute(Cancellable session, HCIRequest request, ConnectionCallback callback)
    {
        if (HciRecorder.recordMode == HciRecorder.RecorderMode.PLAYBACK) {
            // answer from a stored recording instead of the network
            parser.toJson(request);
            String fileName = HciRecorder.INSTANCE.buildFileName(request, parser);
            ClassLoader classLoader = HciRecorder.class.getClassLoader();
            // The recording is looked up first as a classpath resource under assets, then as a
            // private app file.
            InputStream stream = classLoader != null ? classLoader.getResourceAsStream("assets/" + fileName) : null;
            if (stream == null) {
                try {
                    stream = context.openFileInput(fileName);
                } catch (FileNotFoundException e) {
                    stream = null;
                }
            }
            if (stream == null) {
                Log.e("HciRecorder", "result file not found: " + fileName);
                // A missing recording fails the call; playback never falls back to the network.
                throw new RuntimeException("HciRecorder: no result stored for this request");
            }
            InputStreamReader reader = new InputStreamReader(stream);
            try {
                HCIResult result = parser.fromJson(reader, HciRecorder.FileContent.class).result;
                if (callback != null) {
                    // The callback gets the result serialized again as UTF-8 JSON, not the stored
                    // file bytes.
                    callback.onData(parser.toJson(result).getBytes(kotlin.text.Charsets.UTF_8));
                }
                return result;
            } catch (Exception e) {
                throw new RuntimeException("HciRecorder: Error reading result: " + e.getMessage());
            } finally {
                try {
                    stream.close();
                } catch (Throwable ignored) {
                }
                try {
                    reader.close();
                } catch (Throwable ignored) {
                }
            }
        }

        // The session must be an HttpRequester because of the cast below.
        if (session == null) {
            throw new IllegalArgumentException("missing NetworkSession");
        }
        try {
            String url = buildUrl(request);
            if (url == null) {
                return null;
            }

            // POST with the JSON-only Content-Type header; the request JSON travels inside the URL
            // built by buildUrl.
            byte[] response = ((HttpRequester) session).request(url, headers, TalnolorDataTypes.HttpMethod.POST);

            if (callback != null) {
                // The callback sees the raw response bytes before they are parsed.
                callback.onData(response);
            }

            HCIResult result = parseResult(response);

            if (HciRecorder.recordMode == HciRecorder.RecorderMode.RECORD) {
                // The recording key is the URL before the first {, which drops the appended JSON.
                int index = url.indexOf("{");
                String recordUrl = index >= 0 ? url.substring(0, index) : url;
                HciRecorder.record(context, recordUrl, request, result, parser);
            }

            return result;
        } catch (Exception e) {
            // TALNOLOR errors are passed on, any other failure gives no result
            if (e instanceof TalnolorException) {
                // @SneakyThrows lets this exception propagate even though the method declares no
                // checked exceptions.
                throw e;
            }
            return null;
        }
    }

    public final String buildUrl(HCIRequest jsonRequest)
    {
        try {
            // Serialized once, so the checksum or MIC is computed over exactly the text appended
            // to the URL.
            String json = parser.toJson(jsonRequest);

            SignMode validation = PushUtils.getHciValidation();
            // CHECKSUM sends md5 of the JSON plus the decoded configured checksum string; MICMAC
            // sends mic as md5 of the JSON and mac as md5 of mic plus that same string.
            if (validation == SignMode.CHECKSUM) {
                String checksumHash = json + StringDecoder.decodeString(PushUtils.getHciChecksum());
                checksumHash = EncryptionUtils.md5(checksumHash);

                urlBuilder.addParam("checksum", checksumHash);
            } else if (PushUtils.getHciValidation() == SignMode.MICMAC) {
                String mic = EncryptionUtils.md5(json);
                urlBuilder.addParam("mic", mic);

                String macHash = mic + StringDecoder.decodeString(PushUtils.getHciChecksum());
                mic = EncryptionUtils.md5(macHash);

                urlBuilder.addParam("mac", mic);
            }

            if (jsonRequest.getId() != null) {
                urlBuilder.addParam("requestId", jsonRequest.getId());
            }
            urlBuilder.addParam("hciVersion", jsonRequest.getVer().toString());

            HCIClient hciClient = jsonRequest.getClient();

            urlBuilder.addParam("hciClientType", hciClient.getType().toString());
            urlBuilder.addParam("hciClientVersion", hciClient.getV().toString());

            String aid = jsonRequest.getAuth().getAid();
            // A null aid is sent as an empty value, because addParam would throw on null.
            if (aid == null) {
                aid = "";
            }
            urlBuilder.addParam("aid", aid);

            // the method is only sent if all service requests share it
            String meth = null;
            // Requests with methods A and A send hciMethod A; A and B, or an empty list, send
            // none.
            if (jsonRequest.getSvcReqL().size() > 0) {
                meth = jsonRequest.getSvcReqL().get(0).getMeth().toString();
                for (int i = 1; i < jsonRequest.getSvcReqL().size(); i++) {
                    if (!meth.equals(jsonRequest.getSvcReqL().get(i).getMeth().toString())) {
                        meth = null;
                        break;
                    }
                }
            }
            if (meth != null) {
                urlBuilder.addParam("hciMethod", meth);
            }

            // Because build ends with & when parameters exist, the JSON follows the last separator
            // directly.
            String url = UrlBuilder.resolveUrl(context, urlBuilder.build());

            StringBuilder fullUrl = new StringBuilder(url);
            fullUrl.append(json);

            return fullUrl.toString();

        } catch (Exception e) {
            // Any failure, including a null client or auth in the request, gives null, which
            // execute returns as no result.
            return null;
        }
    }

    /**
     * On success, client info from the result is saved as a side effect. Only the first catch
     * becomes TalnolorException 2908, carrying the title or else the exception message, plus the
     * resolved URL. Other exceptions give null.
     */
    @SneakyThrows
    public HCIResult parseResult(byte[] bytes)
    {
        InputStreamReader reader = null;

        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
            reader = new InputStreamReader(bis, "UTF-8");
            HCIResult parsedObject = parser.fromJson(reader, HCIResult.class);

            VersionInfo info = HciUtils.toClientInfo(parsedObject);
            HciUtils.saveClientInfo(context, info);

            return parsedObject;
        } catch (JsonParseException e) {

            // no valid JSON, use the title of an HTML error page as message
            String title = null;
            try {
                // The BOM is removed before matching; failures while extracting the title are
                // ignored and fall back to the exception message.
                Matcher m = TITLE_PATTERN.matcher(app.util.AppUtils.decodeUtf8WithoutBom(bytes));
                if (m.find()) {
                    title = m.group(1);
                }
            } catch (Throwable ex) {
                // ignore errors
            }

            if (title == null) {
                title = e.getMessage();
            }
            // The reported URL is rebuilt from urlBuilder, so it carries the parameters added by
            // the last buildUrl call.
            throw new TalnolorException(2908, title, UrlBuilder.resolveUrl(context, urlBuilder.build()));
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Signing modes, each with the code string stored in BY_CODE; the static block fills that map
     * once, after all constants exist.
     */
    public enum SignMode
    {
        NONE(""),
        CHECKSUM("CHECKSUM"),
        MICMAC("MICMAC");

        public final String code;
        public static Map<String, SignMode> BY_CODE = new HashMap<String, SignMode>();

        static {
            for (SignMode s : values()) {
                BY_CODE.put(s.code, s);
            }
        }

        SignMode(String code)
        {
            this.code = code;
        }
    }
}
