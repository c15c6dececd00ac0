/*
 * Glossary-style entry whose title, body text, image name and many-to-many "rseealso" links to
 * other entries are kept as named fields of the inherited entity. getImage loads the picture from
 * the app's images asset folder. mailBody renders the entry and the titles of its linked entries
 * as HTML for mailing, and getFullBodyText wraps the body for display.
 */
package com.velvira.ggdopreis.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.util.HashSet;

public class CDABCItem extends MailableCoreDataEntity {
	
	public String getABodytext() { return getField("abodytext"); }
	public void setABodytext(String v) { setField("abodytext",v); }
	
	public String getAID() { return getField("aid"); }
	public void setAID(String v) { setField("aid",v); }
	
	public String getAImage() { return getField("aimage"); }
	public void setAImage(String v) { setField("aimage",v); }
	
	public String getASeeAlso() { return getField("aseealso"); }
	public void setASeeAlso(String v) { setField("aseealso",v); }
	
	public String getATitle() { return getField("atitle"); }
	public void setATitle(String v) { setField("atitle",v); }
	
	/**
	 * The see-also set is read with the many-to-many accessor and changed only through addToSet
	 * and delFromSet on the same "rseealso" key.
	 */
	public HashSet<CDABCItem> getRSeeAlso() { return getSetMM("rseealso",CDABCItem.class); }
	public void addRSeeAlso(CDABCItem v) {addToSet("rseealso",v); }
	public void delRSeeAlso(CDABCItem v) {delFromSet("rseealso",v); }

	/**
	 * Returns the eventually attached image - possibly null if there is none.
	 */
	public Bitmap getImage(Context ctx) {
		String filename = "images/" + this.getAImage();
		Bitmap bitmap = null;
	    // Any failure opening or decoding the asset is swallowed and leaves bitmap null;
	    // decodeStream also yields null for data it cannot decode.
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
		result += "<hr>";
		result += "<h2>Woordenlijst: " + this.getATitle() + "</h2>";
		result += "<p>" + this.getABodytext() + "</p>";
		HashSet<CDABCItem> sa = this.getRSeeAlso();
		// The "Zie ook" heading and list are written only when at least one linked entry exists.
		if( sa.size() > 0 ) {
			result += "<h3>Zie ook:</h3>";
			result += "<ul>";
			for( CDABCItem i : sa ) {
				result += "<li>" + i.getATitle() + "</li>";
			}
			result += "</ul>";
		}
		result += "</hr>";
		return result;
	}

	public String getFullBodyText() {
		String txt = this.getABodytext();
		// Plain text gets its line breaks turned into <br> tags, while text holding any '<' is
		// treated as HTML and left as is; for example "a\nb" becomes "<p>a<br>b</p>".
		if( !txt.contains("<")) txt = txt.replace("\n","<br>");
		return "<p>" + txt + "</p>";
	}
}
