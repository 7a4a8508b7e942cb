/*
 * Writes HCI request and result pairs as JSON files into the app's private storage, naming each
 * file from a pattern. The static block reads the mode from preferences, with OFF as the fallback.
 * It seeds recorderStack with one naming state built from the preferred pattern and unique-name
 * flag. buildFileName always uses the state on top of that stack. record writes whenever it is
 * called and does not read recordMode itself.
 */
package de.talnolor.net.hci;

import android.content.Context;

import com.google.gson.Gson;
import app.core.utils.EncryptionUtils;

import de.talnolor.app.MainConfig;
import de.talnolor.hci.model.HCIRequest;
import de.talnolor.hci.model.HCIResult;
import de.talnolor.hci.model.HCIServiceMethod;
import de.talnolor.hci.model.HCIServiceRequestFrame;
import de.talnolor.proguard.KeepFields;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import kotlin.jvm.internal.Intrinsics;

public final class HciRecorder {
    public static final HciRecorder INSTANCE = new HciRecorder();
    /**
     * Only the top entry is read; the static block leaves exactly one entry.
     */
    public static final Stack<RecorderState> recorderStack = new Stack<>();
    public static RecorderMode recordMode = RecorderMode.OFF;

    static {
        RecorderMode mode = RecorderMode.OFF;
        try {
            String modeName = MainConfig.instance.preferences.getString("HCI_RECORDER_MODE", "OFF");
            mode = RecorderMode.valueOf(modeName);
        } catch (Exception e) {
            // unknown or missing mode: recording stays off
        }
        recordMode = mode;
        recorderStack.clear();
        String namePattern = MainConfig.instance.preferences.getString("HCI_RECORDER_NAME_PATTERN", "hci_%R_%h");
        boolean useUniqueNames = MainConfig.instance.getBoolean("HCI_RECORDER_USE_UNIQUE_NAMES", false);
        recorderStack.push(new RecorderState(namePattern, useUniqueNames));
    }

    @KeepFields
    public static final class FileContent {
        public String url;
        public HCIRequest request;
        public HCIResult result;

        public FileContent(String url, HCIRequest request, HCIResult result) {
            Intrinsics.checkNotNullParameter(request, "request");
            Intrinsics.checkNotNullParameter(result, "result");
            this.url = url;
            this.request = request;
            this.result = result;
        }
    }

    public enum RecorderMode {
        OFF,
        RECORD,
        PLAYBACK
    }

    public static final class RecorderState {
        public String namePattern;
        /**
         * Counts each generated name in memory only, so after a process restart numbering starts
         * from zero again.
         */
        public final HashMap<String, Integer> nameCounts = new HashMap<>();
        public boolean useUniqueNames;

        public RecorderState(String namePattern, boolean useUniqueNames) {
            Intrinsics.checkNotNullParameter(namePattern, "namePattern");
            this.namePattern = namePattern;
            this.useUniqueNames = useUniqueNames;
        }
    }

    public static final void record(Context context, String url, HCIRequest request, HCIResult result, Gson jsonMapper) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(request, "request");
        Intrinsics.checkNotNullParameter(result, "result");
        Intrinsics.checkNotNullParameter(jsonMapper, "parser");
        try {
            String fileName = INSTANCE.buildFileName(request, jsonMapper);
            String json = jsonMapper.toJson(new FileContent(url, request, result));
            // Mode 0 is Context.MODE_PRIVATE, so an existing file with the same name is replaced
            // rather than appended to.
            try (FileOutputStream stream = context.openFileOutput(fileName, 0)) {
                byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
                stream.write(bytes);
            }
        } catch (Exception e) {
            // recording failures are ignored
        }
    }

    public final String buildFileName(HCIRequest request, Gson jsonMapper) {
        RecorderState recorderState = recorderStack.peek();
        if (recorderState == null) {
            throw null;
        }
        Intrinsics.checkNotNullParameter(request, "request");
        Intrinsics.checkNotNullParameter(jsonMapper, "parser");
        // The hash covers only the JSON of the service request list. Requests with equal lists
        // therefore get the same base name.
        String hash = EncryptionUtils.sha("SHA-1", jsonMapper.toJson(request.getSvcReqL()), "UTF-8");
        String fileName = recorderState.namePattern.replace("%H", hash);
        // Needs a hash of at least eight characters. %h takes those first eight, while %H above
        // takes the whole hash.
        String shortHash = hash.substring(0, 8);
        fileName = fileName.replace("%h", shortHash);
        List<HCIServiceRequestFrame> svcReqL = request.getSvcReqL();
        HCIServiceRequestFrame firstFrame = svcReqL.isEmpty() ? null : svcReqL.get(0);
        HCIServiceMethod meth;
        String methodName;
        // The method placeholder becomes empty when there are no frames, the first frame has no
        // method, or its text is null.
        if (firstFrame == null || (meth = firstFrame.getMeth()) == null || (methodName = meth.toString()) == null) {
            methodName = "";
        }
        fileName = fileName.replace("%R", methodName);
        StringBuilder sb = new StringBuilder();
        // The first use of a name gets count 0 and no suffix, and the second gets _1. For example,
        // hci_X_1a2b3c4d becomes hci_X_1a2b3c4d_1 on its second use. Without unique names,
        // repeated requests overwrite one file.
        if (recorderState.useUniqueNames) {
            int count = 0;
            Integer previousCount = recorderState.nameCounts.get(fileName);
            if (previousCount != null) {
                count = previousCount + 1;
            }
            recorderState.nameCounts.put(fileName, count);
            if (count > 0) {
                fileName = fileName + "_" + count;
            }
        }
        sb.append(fileName);
        // The extension is added after any counter, giving for example name_1.json.
        sb.append(".json");
        return sb.toString();
    }
}
