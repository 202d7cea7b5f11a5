/*
 * Static helpers for XML text lookup, colon-separated time parsing, toasts, connectivity checks,
 * HTTP GET and POST, bitmap download and rounded clipping, and track lookups against a JSON search
 * service. Network helpers do not throw: they return an empty string, null or empty fields on
 * failure, so callers must check what they get back. getMetaData, getCopertina and getItunesValue
 * build on getFromUrl, and getCopertina passes the artwork URL to getBitmapFromUrl. Each network
 * call blocks the calling thread until the response is read.
 */
package com.telvenia.radionapoli24;

import android.content.Context;
import android.graphics.AvoidXfermode;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Utility {
	/**
	 * Returns the value of the first child of the first descendant element named tag. Any failure,
	 * such as a missing element, an empty element or a non-element node, yields the empty string.
	 */
	public static String getNodeValue(Node nodo, String tag) {
		String s = "";
		try {
			Element el = (Element) nodo;
			Element listElement = (Element) el.getElementsByTagName(tag).item(0);
			s = listElement.getChildNodes().item(0).getNodeValue();
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * Expects h:m or h:m:s, so "08:30:15" gives 8, and getMinute and getSeconds give 30 and 15. A
	 * missing part throws ArrayIndexOutOfBoundsException, and a non-numeric part throws
	 * NumberFormatException.
	 */
	public static int getHour(String data) {
		return Integer.parseInt(data.split(":")[0]);
	}

	/**
	 * The string variants keep leading zeros, so "08:30" gives "08".
	 */
	public static String getStringHour(String data) {
		return data.split(":")[0];
	}

	public static int getMinute(String data) {
		return Integer.parseInt(data.split(":")[1]);
	}

	public static String getStringMinute(String data) {
		return data.split(":")[1];
	}

	public static int getSeconds(String data) {
		return Integer.parseInt(data.split(":")[2]);
	}

	public static void show(Context cx, String msg) {
		Toast.makeText(cx, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Downloads and decodes in one pass. A sampleSize of 2 halves each dimension, and 0 is treated
	 * as 1 (full size). On any exception it returns the app icon if icon is true, or null
	 * otherwise.
	 */
	public static Bitmap getBitmapFromUrl(String Url, int sampleSize,
			Context ctx, boolean icon) {
		if (sampleSize == 0)
			sampleSize = 1;
		Bitmap bmImg = null;
		HttpURLConnection conn = null;
		try {
			URL imgUrl = new URL(Url);
			conn = (HttpURLConnection) imgUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			conn.getContentLength();
			InputStream is = conn.getInputStream();
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inSampleSize = sampleSize;
			option.inTempStorage = new byte[16 * 1024];
			bmImg = BitmapFactory.decodeStream(is, null, option);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (icon) {
				bmImg = BitmapFactory.decodeResource(ctx.getResources(),
						R.drawable.icon);
			}
		} finally {
			// Disconnecting in finally releases the connection on failure too.
			if (conn != null)
				conn.disconnect();
		}
		return bmImg;

	}

	/**
	 * Radii and end size are in dp and scaled by display density, so endWidth 50 at density 2
	 * gives a 100 px wide output. A white mask is drawn first, then the scaled image is painted
	 * only where the mask is white.
	 */
	public static Bitmap getRoundedCornerBitmap(Context context, Bitmap bitmap,
			float upperLeft, float upperRight, float lowerRight,
			float lowerLeft, int endWidth, int endHeight) {

		final float densityMultiplier = context.getResources()
				.getDisplayMetrics().density;

		// The image is scaled to the output's exact pixel size, so the same rect can serve as both
		// source and destination below.
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, Math.round(endWidth
				* densityMultiplier), Math.round(endHeight
						* densityMultiplier), true);

		Bitmap output = Bitmap.createBitmap(Math
				.round(endWidth
						* densityMultiplier),
				Math.round(endHeight
						* densityMultiplier),
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(output);

		final int width = canvas.getWidth();
		final int height = canvas.getHeight();

		final float upperLeftPx = upperLeft * densityMultiplier;
		final float upperRightPx = upperRight * densityMultiplier;
		final float lowerRightPx = lowerRight * densityMultiplier;
		final float lowerLeftPx = lowerLeft * densityMultiplier;

		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);

		// draw the white areas
		// 4 corner arcs and 4 rects
		canvas.drawARGB(0, 0, 0, 0);

		// Each circle's center lies one radius in from both edges; a radius of 0 draws nothing,
		// and the rectangles then leave that corner square.
		canvas.drawCircle(upperLeftPx, upperLeftPx, upperLeftPx, paint);

		canvas.drawCircle(width - upperRightPx, upperRightPx, upperRightPx,
				paint);

		canvas.drawCircle(width - lowerRightPx, height - lowerRightPx,
				lowerRightPx, paint);

		canvas.drawCircle(lowerLeftPx, height - lowerLeftPx, lowerLeftPx, paint);

		// The four half-size rects overlap in the middle and, with the circles, cover everything
		// except the area outside each corner arc.
		final RectF rectT = new RectF(upperLeftPx, 0, width - upperRightPx,
				height / 2);

		final RectF rectR = new RectF(width / 2, upperRightPx, width, height
				- lowerRightPx);

		final RectF rectB = new RectF(lowerLeftPx, height / 2, width
				- lowerRightPx, height);

		final RectF rectL = new RectF(0, upperLeftPx, width / 2, height
				- lowerLeftPx);

		canvas.drawRect(rectT, paint);
		canvas.drawRect(rectR, paint);
		canvas.drawRect(rectB, paint);
		canvas.drawRect(rectL, paint);

		final Rect imageRect = new Rect(0, 0, width, height);

		// the image should be only in the already drawn white areas
		paint.setXfermode(new AvoidXfermode(Color.WHITE, 255,
				AvoidXfermode.Mode.TARGET));

		// draw the image
		canvas.drawBitmap(scaledBitmap, imageRect, imageRect, paint);

		return output;
	}

	/**
	 * True if any network whose type name is WIFI or MOBILE (case-insensitive) reports connected;
	 * other type names are ignored.
	 */
	public static boolean checkConn(Context ctx) {
		boolean HaveConnectedWifi = false;
		boolean HaveConnectedMobile = false;

		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected())
					HaveConnectedWifi = true;
			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if (ni.isConnected())
					HaveConnectedMobile = true;
		}
		return HaveConnectedWifi || HaveConnectedMobile;
	}

	/**
	 * Strips HTML from channel + "/7.html" and returns everything from the seventh comma-separated
	 * field on, rejoining commas. For example, "a,b,c,d,e,f,Song, Live" splits into 8 pieces and
	 * gives "Song, Live". Fewer than 7 pieces gives "".
	 */
	public static String getMetaData(String channel) {
		String ret = Utility.getFromUrl(channel + "/7.html");
		String[] piece = Html.fromHtml(ret).toString().split(",");
		if (piece.length == 7)
			return piece[6];
		else {
			String ret2 = "";
			for (int i = 6; i < piece.length; i++)
				ret2 += piece[i] + ",";
			return ret2.length() == 0 ? ret2 : ret2.substring(0, ret2.length() - 1);
		}
	}

	/**
	 * Body lines are joined without separators and read in the default charset. Any error returns
	 * "", which callers cannot tell apart from an empty body.
	 */
	public static String getFromUrl(String url) {
		HttpClient client = new DefaultHttpClient();

		String html = "";
		try {
			HttpGet request = new HttpGet(url);
			request.setHeader("User-Agent",
					"Mozilla/5.0 (Linux; U; Android 2.2.1; en-us; ADR6400L 4G Build/FRG83D) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
			request.setHeader("content-type",
					"text/html; charset=iso-8859-1");

			HttpResponse response = client.execute(request);
			InputStream in = response.getEntity().getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			StringBuilder str = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				str.append(line);
			}
			in.close();
			html = str.toString();
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			// Runs in every case, so each call's client is shut down.
			client.getConnectionManager().shutdown();
		}

		return html;
	}

	/**
	 * Reads and handles errors like getFromUrl, but sends list as a URL-encoded form body.
	 */
	public static String postFromUrl(String url, List<NameValuePair> list) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		String html = "";
		try {

			httppost.setEntity(new UrlEncodedFormEntity(list));
			HttpResponse response = httpclient.execute(httppost);
			InputStream in = response.getEntity().getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			StringBuilder str = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				str.append(line);
			}
			in.close();
			html = str.toString();
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}

		return html;
	}

	/**
	 * Takes artworkUrl100 from the first search result for the title and downloads it at full size
	 * without an icon fallback. Unparsable JSON or empty results give null.
	 */
	public static Bitmap getCopertina(String title, Context ctx) {
		String encodedurl = "";
		try {
			// If encoding fails, the search term stays empty.
			encodedurl = URLEncoder.encode(title, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String json = getFromUrl("http://itunes.apple.com/search?term="
				+ encodedurl);

		String artwork;
		try {
			JSONObject searchResult = new JSONObject(json);
			JSONArray risposta = searchResult.getJSONArray("results");

			artwork = risposta.getJSONObject(0).getString("artworkUrl100");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return getBitmapFromUrl(artwork, 1, ctx, false);
	}

	/**
	 * Returns artist, track, genre and release year in that order. The year is the text before the
	 * first hyphen of releaseDate. On failure, fields read so far are kept and the rest stay "".
	 */
	public static String[] getItunesValue(String title, Context ctx) {
		String encodedurl = "";
		String[] ret = { "", "", "", "" };
		try {
			encodedurl = URLEncoder.encode(title, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		String json = getFromUrl("http://itunes.apple.com/search?term="
				+ encodedurl);
		try {
			JSONObject searchResult = new JSONObject(json);
			JSONArray risposta = searchResult.getJSONArray("results");
			ret[0] = risposta.getJSONObject(0).getString("artistName");
			ret[1] = risposta.getJSONObject(0).getString("trackName");
			ret[2] = risposta.getJSONObject(0).getString("primaryGenreName");
			ret[3] = risposta.getJSONObject(0).getString("releaseDate");
			ret[3] = ret[3].split("-")[0];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
