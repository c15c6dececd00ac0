/*
 * News item with title, intro text, body text and image name. getImage reads the picture from the
 * images asset folder and returns null on any failure. mailSubject and mailBody add the title and
 * an HTML body section to the inherited mail subject and body.
 */
package com.velvira.ggdopreis.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class CDNews extends MailableCoreDataEntity {
	
	public String getABodytext() { return getField("abodytext"); }
	public void setABodytext(String v) { setField("abodytext",v); }
	
	public String getAID() { return getField("aid"); }
	public void setAID(String v) { setField("aid",v); }
	
	public String getAImage() { return getField("aimage"); }
	public void setAImage(String v) { setField("aimage",v); }
	
	public String getAIntrotext() { return getField("aintrotext"); }
	public void setAIntrotext(String v) { setField("aintrotext",v); }
	
	public String getATitle() { return getField("atitle"); }
	public void setATitle(String v) { setField("atitle",v); }
	
	public Bitmap getImage(Context ctx) {
		String filename = "images/" + this.getAImage();
		Bitmap bitmap = null;
	    // Exceptions from opening or decoding are swallowed, so a missing file yields null rather
	    // than an error.
	    try {
	        InputStream is = ctx.getAssets().open(filename);
	        bitmap = BitmapFactory.decodeStream(is);
	        is.close();
	    }
		catch( Exception e ) {}
		return bitmap;
	}
	
	@Override
	public String mailSubject() {
		return super.mailSubject() + ": " + this.getATitle();
	}

	@Override
	public String mailBody() {
		String result = super.mailBody();
		// Only the title and body text go into the mail; the intro text and image are left out.
		result += "<hr><h2>Nieuws: " + this.getATitle() + "</h2>" +
		"<p>" + this.getABodytext() + "</p>" +
		"<hr>";
		return result;
	}
	
}
