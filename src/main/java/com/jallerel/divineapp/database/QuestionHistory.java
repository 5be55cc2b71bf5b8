/*
 * Holds one past question-and-result record, filled from JSON through Jackson's @JsonProperty
 * names and passed between Android components as a Parcelable. The only constructors are private:
 * the no-arg one leaves creation from JSON to reflection-based tools such as Jackson, and the
 * Parcel one is reached through CREATOR. writeToParcel and the Parcel constructor must handle the
 * same fields in the same order, since a Parcel is read back by position and not by name.
 */
package com.jallerel.divineapp.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

public class QuestionHistory implements Parcelable {
    @JsonProperty("id")
    public int itemId;
    @JsonProperty("account_id")
    public int accountId;
    @JsonProperty("question_id")
    public int questionId;
    @JsonProperty("divine1")
    public int divine1;
    @JsonProperty("divine2")
    public int divine2;
    @JsonProperty("divine3")
    public int divine3;
    @JsonProperty("question_title")
    public String title;
    @JsonProperty("point")
    public String point;
    @JsonProperty("create_date")
    public String date;
    @JsonProperty("order_no")
    public String orderNo;
    @JsonProperty("result_id")
    public String resultId;
    @JsonProperty("result_title")
    public String resultTitle;
    @JsonProperty("result_description")
    public String resultDescription;
    
    /**
     * With no public constructor, code outside this class can't create instances directly.
     */
    private QuestionHistory() {}
    
	/**
	 * Returns 0 because only ints and strings are written, so the parcel carries no file
	 * descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
        // Order is all six ints, then all seven strings, each in field order; the Parcel
        // constructor reads them back in this exact sequence.
        dest.writeInt(itemId);
        dest.writeInt(accountId);
        dest.writeInt(questionId);
        dest.writeInt(divine1);
        dest.writeInt(divine2);
        dest.writeInt(divine3);
        dest.writeString(title);
        dest.writeString(point);
        dest.writeString(date);
        dest.writeString(orderNo);
        dest.writeString(resultId);
        dest.writeString(resultTitle);
        dest.writeString(resultDescription);
	}

	/**
	 * Each read here lines up with a write in writeToParcel; adding a field means adding it at the
	 * same position in both.
	 */
	private QuestionHistory(Parcel source) {
		this.itemId = source.readInt();
		this.accountId = source.readInt();
		this.questionId = source.readInt();
		this.divine1 = source.readInt();
		this.divine2 = source.readInt();
		this.divine3 = source.readInt();
		this.title = source.readString();
		this.point = source.readString();
		this.date = source.readString();
		this.orderNo = source.readString();
		this.resultId = source.readString();
		this.resultTitle = source.readString();
		this.resultDescription = source.readString();
	}

    public static final Parcelable.Creator<QuestionHistory> CREATOR = new Parcelable.Creator<QuestionHistory>() {
        public QuestionHistory createFromParcel(Parcel source) {
            return new QuestionHistory(source);
        }

        public QuestionHistory[] newArray(int size) {
            return new QuestionHistory[size];
        }
    };

}
