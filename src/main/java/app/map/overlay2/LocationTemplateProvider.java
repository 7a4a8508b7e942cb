/*
 * Finds locations by filling a URL template with the request's zoom level, bounding box and
 * layers, fetching it with HTTP GET and converting the parsed result. A missing corner, an empty
 * template, a null response or any exception gives an empty list instead of an error.
 */
package app.map.overlay2;

import android.content.Context;
import android.text.TextUtils;

import app.data.request.location.LocationSearchRequest;
import app.talnolor.convert.LocationConverter;
import app.hci.util.HciUtils;
import app.net.http.HttpRequester;
import app.net.http.UrlBuilder;
import app.request.task.HciClient;

import de.talnolor.data.TalnolorDataTypes.HttpMethod;
import de.talnolor.data.TalnolorDataTypes;
import de.talnolor.data.Location;
import de.talnolor.hci.model.HCIResult;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class LocationTemplateProvider implements LocationProvider {

	public String urlTemplate;

	public LocationTemplateProvider(String urlTemplate) {
		this.urlTemplate = urlTemplate;
	}

	@Override
	public List<Location> findLocations(Context context, LocationSearchRequest request) {
        // Both corners are needed to fill the bounding box, so without them the search returns
        // empty at once.
        if (request.firstCorner == null || request.secondCorner == null || TextUtils.isEmpty(this.urlTemplate)) {
            return new LinkedList<>();
        }

        // Corners go in as E6 integers, the first corner as the minimum x and y and the second as
        // the maximum. For example, longitude 13.4 becomes 13400000.
        String resolvedUrl = UrlBuilder.resolveUrl(context, this.urlTemplate
				.replace("$(z)", "" + request.zoomLevel)
				.replace("$(bbox_minx)", "" + request.firstCorner.getLongitudeE6())
				.replace("$(bbox_miny)", "" + request.firstCorner.getLatitudeE6())
				.replace("$(bbox_maxx)", "" + request.secondCorner.getLongitudeE6())
				.replace("$(bbox_maxy)", "" + request.secondCorner.getLatitudeE6())
		);

		// Layer names are joined with plus signs, so layers a and b give a+b; null or empty layers
		// give an empty value.
		if (HciUtils.hasPlaceholder(resolvedUrl, "layer")) {
			StringBuilder value = new StringBuilder();
			String glue = "";

			Iterator<String> iterator = request.layers != null ? request.layers.iterator() : null;

			while (iterator != null && iterator.hasNext()) {
				value.append(glue).append(iterator.next());
				glue = "+";
			}

			resolvedUrl = HciUtils.replacePlaceholder(resolvedUrl, "layer", value.toString());
		}

		// Any exception while requesting or parsing is dropped, and the empty list at the end is
		// returned.
		try {
            HciClient parser = new HciClient(context);
			HCIResult response = parser.parseResult(
					new HttpRequester(context).request(resolvedUrl, parser.headers, TalnolorDataTypes.HttpMethod.GET));
            if (response != null) {
                return new LocationConverter().parseLocations(response, true);
            }
		} catch (Exception ex) {

		}
		return new LinkedList<>();
	}

}
