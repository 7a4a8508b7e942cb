/*
 * Value holder for a logged request's time, URL, HTTP method and headers. Equality, hashing and
 * its text form are all derived from these four fields, and any of them may be null.
 */
package app.requestlog;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class RequestInfo {
    public String time;
    public String url;
    public String httpMethod;
    public Map<String, String> headers;


    @Override
    public boolean equals(Object o) {
        // The same object is always equal. Otherwise the other object must be a RequestInfo whose
        // four fields match pairwise, with two nulls counting as equal.
        if (this != o) {
            if (o instanceof RequestInfo) {
                RequestInfo other = (RequestInfo) o;
                if (Intrinsics.areEqual(this.time, other.time) && Intrinsics.areEqual(this.url, other.url) && Intrinsics.areEqual(this.httpMethod, other.httpMethod) && Intrinsics.areEqual(this.headers, other.headers)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        String value = this.time;
        // Each field adds its hash, or 0 when null, folded as ((time*31 + url)*31 + method)*31 +
        // headers. With every field null the result is 0.
        int result = (value != null ? value.hashCode() : 0) * 31;
        value = this.url;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        value = this.httpMethod;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        Map headersValue = this.headers;
        return result + (headersValue != null ? headersValue.hashCode() : 0);
    }


    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder("RequestInfo(time=");

        stringBuilder.append(time);

        stringBuilder.append(", url=");

        stringBuilder.append(url);

        stringBuilder.append(", httpMethod=");

        stringBuilder.append(httpMethod);

        stringBuilder.append(", headers=");

        stringBuilder.append(headers);

        stringBuilder.append(")");
        return stringBuilder.toString();
    }


}
