/*
 * Map display types with numeric ids. byId maps an id back to its type, and toString builds its
 * text from the id.
 */
package app.map.overlay;

import android.util.SparseArray;

import support.text.builder.outline.StringBuilders;

public enum MapType {
	NORMAL(0),
	SATELLITE(1),
	EMPTY(2);

	public final int id;

	MapType(int id) {
		this.id = id;
	}

	public static SparseArray<MapType> byId = new SparseArray<>();

	static {
		for (MapType mapType : values()) {
			byId.put(mapType.id, mapType);
		}
	}

	@Override
	public String toString() {
		return StringBuilders.appendAndBuild(new StringBuilder(), id, "");
	}
}
