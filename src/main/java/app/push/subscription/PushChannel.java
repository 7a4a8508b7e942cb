/*
 * Describes a push channel as a contract: identity, description, URL, status, client platform, the
 * subscription event types it carries, an active flag and a list of typed parameters. AboParameter
 * is a final type/value pair that converts to and from a JSON object with TYPE and VALUE keys and
 * compares by both fields, so parameters can be matched in lists and sets.
 */
package app.push.subscription;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Objects;

public interface PushChannel {

    class AboParameter {
        public final ParameterType type;
        public final String value;

        public enum ParameterType {
            UNDEF, NO_SOUND, URL_PLANDATA_CHANGED, URL_REALTIME_EVENT, URL_OBSERVATION_END,
            QUERY_LINK_PARAMS, CUSTOMER_TYPE, SALUTATION, TITLE, FIRSTNAME, LASTNAME, REFID,
            TEXT, SILENT, INCOMP
        }

        public AboParameter( ParameterType type, String value ) {
            this.type = type;
            this.value = value;
        }
        /**
         * Reads TYPE through ParameterType.valueOf, so the string must be an exact constant name
         * or it throws IllegalArgumentException; both keys must be present.
         */
        public static AboParameter fromJson(JsonObject json )  {
            return new AboParameter(
                    PushChannel.AboParameter.ParameterType.valueOf( json.get("TYPE").getAsString() ),
                    json.get("VALUE").getAsString()
            );
        }

        /**
         * Writes the constant's name, which is what fromJson expects, so a parameter survives a
         * round trip; toString prints this JSON.
         */
        public JsonObject toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("TYPE", this.type.name());
            json.addProperty("VALUE", this.value);

            return json;
        }

        @Override
        public boolean equals(Object object) {
            if (!(object instanceof AboParameter)) {
                return false;
            }

            AboParameter other = ((AboParameter) object);
            return this.type == other.type && this.value.equals(other.value);
        }

        @Override
        public int hashCode() {
            return Objects.hash(this.type, this.value);
        }
        @Override
        public String toString(){
            return toJson().toString();
        }
    }

    enum SubscriptionType {
        UNDEF, DETAILS_JOURNEY, DETAILS_CONNECTION, DETAILS_INTERVAL, STATISTICS_REGION, STATISTICS_LINE, STATISTICS_STOP, STATISTICS_ORGANISATION, FEED_RSS, FEED_TWITTER, INCOMP
    }

    // Geräteplattform
    enum ClientPlatform {
        UNDEF, IPHONE, ANDROID, WINDOWS, EMAIL, SMS, XML, JSON, VTT, FBBOT, INCOMP
    }

    String getId();

    String getName();

    void setKey(String _key);

    String getDescription();

    void setDescription(String _description);

    String getUrl();

    String getStatus();

    ClientPlatform getPlatform();

    List<SubscriptionType> getEventTypes();
    void setTypes(List<SubscriptionType> tmp);

    List<AboParameter> getParameters();

    void setParameters(List<AboParameter> params);

    boolean isActive();

    void setSubject(final String subject);

    void setActive(final boolean active);

}
