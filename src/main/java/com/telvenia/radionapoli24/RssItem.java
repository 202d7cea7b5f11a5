package com.telvenia.radionapoli24;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;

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
	public void setTITLE(String tITLE) {
		TITLE = tITLE;
	}
	public String getLINK() {
		return LINK;
	}
	public void setLINK(String lINK) {
		LINK = lINK;
	}
	public String getDESCRIPTION() {
		return DESCRIPTION;
	}
	public void setDESCRIPTION(String dESCRIPTION) {
		DESCRIPTION = dESCRIPTION;
	}
	public String getAUTHOR() {
		return AUTHOR;
	}
	public void setAUTHOR(String aUTHOR) {
		AUTHOR = aUTHOR;
	}
	public String getCATEGORY() {
		return CATEGORY;
	}
	public void setCATEGORY(String cATEGORY) {
		CATEGORY = cATEGORY;
	}
	public String getCOMMENTS() {
		return COMMENTS;
	}
	public void setCOMMENTS(String cOMMENTS) {
		COMMENTS = cOMMENTS;
	}
	public String getENCLOSURE() {
		return ENCLOSURE;
	}
	public void setENCLOSURE(String eNCLOSURE) {
		ENCLOSURE = eNCLOSURE;
	}
	public String getGUID() {
		return GUID;
	}
	public void setGUID(String gUID) {
		GUID = gUID;
	}
	public String getPUBDATE() {
		return PUBDATE;
	}
	public void setPUBDATE(String pUBDATE) {
		
		SimpleDateFormat formatter = new SimpleDateFormat( "EEE, dd MMM yyyy HH:mm:ss zzz");
		try {
			PUBDATE = formatter.parse(pUBDATE).toLocaleString();
		} catch (ParseException e) {
			e.printStackTrace();
			PUBDATE = pUBDATE;
		}
	}
	public String getSOURCE() {
		return SOURCE;
	}
	public void setSOURCE(String sOURCE) {
		SOURCE = sOURCE;
	}
	
	
	
	public int describeContents() {
		return 0;
	}
	public void writeToParcel(Parcel dest, int flags) {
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
    	String [] rss = new String [10];
    	
        in.readStringArray(rss);
        AUTHOR = rss[0];
        CATEGORY = rss[1];
        COMMENTS = rss[2];
        DESCRIPTION = rss[3];
        ENCLOSURE = rss[4];
        GUID = rss[5];
        LINK = rss[6];
        PUBDATE = rss[7];
        SOURCE = rss[8];
        TITLE = rss[9];
    }
	
	
	
}
