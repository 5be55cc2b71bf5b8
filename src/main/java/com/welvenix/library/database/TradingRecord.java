package com.welvenix.library.database;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A store purchase saved locally until the server has verified it, keyed by its order id.
 */
public class TradingRecord {

	private static final String DATE_PATTERN = "yyyy/MM/dd HH:mm";

	public String transactionId;
	public String title;
	/** Purchase time as display text, "yyyy/MM/dd HH:mm" in the device time zone. */
	public String date;
	public String productId;
	public String originalJson;
	public String signature;

	TradingRecord() {
	}

	/**
	 * @param orderId      the store order id, kept as transactionId
	 * @param purchaseTime milliseconds since 1970
	 */
	public static TradingRecord createItem(String title, String productId, String orderId,
			long purchaseTime, String originalJson, String signature) {
		TradingRecord item = new TradingRecord();
		item.transactionId = orderId;
		item.title = title;
		item.date = new SimpleDateFormat(DATE_PATTERN, Locale.getDefault()).format(new Date(purchaseTime));
		item.productId = productId;
		item.originalJson = originalJson;
		item.signature = signature;
		return item;
	}

}
