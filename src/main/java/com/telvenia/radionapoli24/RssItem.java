/*
 * Holds the ten text fields of one RSS feed entry and lets it pass between Android components as a
 * Parcelable. Setters store values as given, except the publication date, which is reformatted
 * when it parses. Parceling writes all fields as one ten-element string array in a fixed order,
 * and the Parcel constructor reads them back by the same indexes, so both must change together.
 */
package com.telvenia.radionapoli24;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class RssItem implements Parcelable {

	private String AUTHOR;
	private String CATEGORY;
	private String COMMENTS;
	private String DESCRIPTION;
	private String ENCLOSURE;
	private String GUID;
	private String LINK;
	private String PUBDATE;
	private String SOURCE;
	private String TITLE;

	
	
	public RssItem() {
		
	}
	
	
	public String getTITLE() {
		return TITLE;
	}
	public void setTITLE(String title) {
		TITLE = title;
	}
	public String getLINK() {
		return LINK;
	}
	public void setLINK(String link) {
		LINK = link;
	}
	public String getDESCRIPTION() {
		return DESCRIPTION;
	}
	public void setDESCRIPTION(String description) {
		DESCRIPTION = description;
	}
	public String getAUTHOR() {
		return AUTHOR;
	}
	public void setAUTHOR(String author) {
		AUTHOR = author;
	}
	public String getCATEGORY() {
		return CATEGORY;
	}
	public void setCATEGORY(String category) {
		CATEGORY = category;
	}
	public String getCOMMENTS() {
		return COMMENTS;
	}
	public void setCOMMENTS(String comments) {
		COMMENTS = comments;
	}
	public String getENCLOSURE() {
		return ENCLOSURE;
	}
	public void setENCLOSURE(String enclosure) {
		ENCLOSURE = enclosure;
	}
	public String getGUID() {
		return GUID;
	}
	public void setGUID(String guid) {
		GUID = guid;
	}
	public String getPUBDATE() {
		return PUBDATE;
	}
	public void setPUBDATE(String pubdate) {
		
		// The pattern fits dates such as "Tue, 03 Jun 2008 11:05:30 GMT"; Locale.ENGLISH lets the
		// day and month names parse whatever the device locale is.
		SimpleDateFormat formatter = new SimpleDateFormat( "EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
		try {
			// The parsed Date is rendered in the device's default locale and time zone.
			PUBDATE = formatter.parse(pubdate).toLocaleString();
		} catch (ParseException e) {
			e.printStackTrace();
			// When parsing fails, the raw text is kept, so PUBDATE may hold either form.
			PUBDATE = pubdate;
		}
	}
	public String getSOURCE() {
		return SOURCE;
	}
	public void setSOURCE(String source) {
		SOURCE = source;
	}
	
	
	
	public int describeContents() {
		return 0;
	}
	public void writeToParcel(Parcel dest, int flags) {
		// The index order here is the parcel format.
		String [] rss = new String [10];
		rss[0] = AUTHOR;
		rss[1] = CATEGORY;
		rss[2] = COMMENTS;
		rss[3] = DESCRIPTION;
		rss[4] = ENCLOSURE;
		rss[5] = GUID;
		rss[6] = LINK;
		rss[7] = PUBDATE;
		rss[8] = SOURCE;
		rss[9] = TITLE;

        dest.writeStringArray(rss);
	}
	
	/**
	 * Android uses CREATOR to rebuild items and arrays from a Parcel.
	 */
	public static final Creator CREATOR =
        new Creator() {
        public RssItem createFromParcel(Parcel in) {
            return new RssItem(in);
        }
        public RssItem[] newArray(int size) {
            return new RssItem[size];
        }
    };    
	    
    public RssItem(Parcel in) {
    	// The array must have the written length of 10 for readStringArray to fill it.
    	String [] rss = new String [10];
    	
        in.readStringArray(rss);
        AUTHOR = rss[0];
        CATEGORY = rss[1];
        COMMENTS = rss[2];
        DESCRIPTION = rss[3];
        ENCLOSURE = rss[4];
        GUID = rss[5];
        LINK = rss[6];
        // The stored date string is restored as it is, without being parsed again.
        PUBDATE = rss[7];
        SOURCE = rss[8];
        TITLE = rss[9];
    }
	
	
	
}
