/*
 * Orders connection entries for display. Entries that have not expired come first, sorted by date
 * and arrival time, then by departure, then by arrival and departure stop names. Expired entries
 * follow, with the latest departure first and then the latest date and arrival, and names as the
 * final tie-break.
 */
package app.data.location;

import app.common.text.LocaleNameComparator;
import app.push.subscription.Connection;
import app.push.subscription.TalnolorDateTime;

import java.util.Comparator;

public class ConnectionComparator implements Comparator<CacheEntry<Connection>>{

	public final int compareDeparture(Connection con1, Connection con2){
		TalnolorDateTime departure1 = new TalnolorDateTime(con1.getDate().daysSince1980(), con1.getDepartureStop().getDepartureTime());
		TalnolorDateTime departure2 = new TalnolorDateTime(con2.getDate().daysSince1980(), con2.getDepartureStop().getDepartureTime());
		// Works by subtracting the int values; a negative result means con1 departs first.
		return departure1.getIntValue() - departure2.getIntValue();
	}

	public final int compareOrder(Connection con1, Connection con2){
		int firstDay = con1.getDate().daysSince1980();
		int secondDay = con2.getDate().daysSince1980();
		int result = firstDay - secondDay;
		if (result == 0) {
			// Connections on the same day are ordered by arrival time.
			return con1.getArrivalStop().getArrivalTime() - con2.getArrivalStop().getArrivalTime();
		}
		return result;
	}

	public final int compareNames(Connection con1, Connection con2){
		String namePlace1 = con1.getArrivalStop().getLocation().getName();
		String namePlace2 = con2.getArrivalStop().getLocation().getName();

		int result = new LocaleNameComparator().compare(namePlace1, namePlace2);
		if (result == 0) {
			namePlace1 = con1.getDepartureStop().getLocation().getName();
			namePlace2 = con2.getDepartureStop().getLocation().getName();
			return new LocaleNameComparator().compare(namePlace1, namePlace2);
		}
		return result;
	}

	public int compare(CacheEntry<Connection> obj1, CacheEntry<Connection> obj2) {
		int result = 0;
		// If either entry is not a ConnectionItem, the result stays 0 and the two entries count as
		// equal.
		if (obj1 instanceof ConnectionItem && obj2 instanceof ConnectionItem) {
			ConnectionItem fav1 = (ConnectionItem) obj1;
			ConnectionItem fav2 = (ConnectionItem) obj2;

			if (fav1.isExpired()) {
				if (fav2.isExpired()) {
					Connection con1 = fav1.getData();
					Connection con2 = fav2.getData();
					// The sign is negated, so among expired entries the most recent departure
					// sorts first.
					result = -compareDeparture(con1, con2);
					if (result == 0){
						result = -compareOrder(con1, con2);
					}
					if (result == 0) {
						result = compareNames(con1, con2);
					}
				} else {
					result = 1;
				}
			} else {
				if (fav2.isExpired()) {
					result = -1;
				} else {
					Connection con1 = fav1.getData();
					Connection con2 = fav2.getData();
					result = compareOrder(con1, con2);
					if (result == 0){
						result = compareDeparture(con1, con2);
					}
					if (result == 0) {
						result = compareNames(con1, con2);
					}
				}
			}
		}
		return result;
	}
}
