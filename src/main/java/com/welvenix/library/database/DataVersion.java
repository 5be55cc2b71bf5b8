package com.welvenix.library.database;

/**
 * Version of a block of server data ("all" for everything), kept by CommonDBHelper.
 */
public class DataVersion {

	public String name;
	public String version;
	/** Server update time; a newer one means the data must be fetched again. */
	public long timestamp;

	DataVersion() {
	}

	public static DataVersion createItem(String name, String version, long timestamp) {
		DataVersion item = new DataVersion();
		item.name = name;
		item.version = version;
		item.timestamp = timestamp;
		return item;
	}

}
