/*
 * Fills an about screen from the launching intent's app name, website and HTML text, and adds the
 * installed version name read from the package manager. The HTML is shown in a WebView with a
 * transparent background, added to a layout at run time.
 */
package com.telvenia.radionapoli24;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActInfo extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_info);
		String pkg=getPackageName();
		Bundle b=getIntent().getExtras();
		String appName=b.getString(pkg+".appName");
		String website=b.getString(pkg+".website");
		String about=b.getString(pkg+".about");
		website=website.replace("http://", "");	
		String version=getVersionName(getApplicationContext(), getClass());
		TextView tvAppName=(TextView)findViewById(R.id.appName);
		TextView tvWebsite=(TextView)findViewById(R.id.website);
		TextView tvVersion=(TextView)findViewById(R.id.appVersion);
		
		tvAppName.setText(appName);
		tvWebsite.setText(website);
		
		tvVersion.setText(version);
		LinearLayout ll=(LinearLayout)findViewById(R.id.webview);
		WebView webview = new WebView(this);
		webview.setBackgroundColor(Color.TRANSPARENT);
		webview.loadData(about, "text/html", "utf-8");
		ll.addView(webview);
	}
	/**
	 * Looks up the package of the given context and class and returns its versionName; it returns
	 * null when the package manager cannot find that package.
	 */
	public String getVersionName(Context context, Class cls) 
	{
		String s=null;
	  try {
	    ComponentName comp = new ComponentName(context, cls);
	    PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
	    s=pinfo.versionName;
	  } catch (PackageManager.NameNotFoundException e) {
	    
	  }
	  return s;
	}
	
}
