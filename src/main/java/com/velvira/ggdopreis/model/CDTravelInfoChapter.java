/*
 * Chapter of travel information forming a tree: each chapter may point to a parent under
 * "rparentchapter", and its subchapters are the chapters whose "rparentchapter" points back at it.
 * Besides text, source, image and title fields, it keeps a float sortorder, an int asort and an
 * open-state flag. Display goes through getFullBodyText and mail goes through mailBody, both
 * adding the source line in smaller type. delete removes the subchapters before the chapter
 * itself.
 */
package com.velvira.ggdopreis.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.util.HashSet;

public class CDTravelInfoChapter extends MailableCoreDataEntity {
	
	public String getABodytext() { return getField("abodytext"); }
	public void setABodytext(String v) { setField("abodytext",v); }
	
	public String getAID() { return getField("aid"); }
	public void setAID(String v) { setField("aid",v); }
	
	public String getAImage() { return getField("aimage"); }
	public void setAImage(String v) { setField("aimage",v); }
	
	public String getAIntrotext() { return getField("aintrotext"); }
	public void setAIntrotext(String v) { setField("aintrotext",v); }
	
	public String getAName() { return getField("aname"); }
	public void setAName(String v) { setField("aname",v); }
	
	public String getASource() { return getField("asource"); }
	public void setASource(String v) { setField("asource",v); }
	
	public String getATitle() { return getField("atitle"); }
	public void setATitle(String v) { setField("atitle",v); }
	
	/**
	 * sortorder and asort are separate stored fields of different types, read through the float
	 * and int accessors.
	 */
	public float getSortOrder() { return getFloatField("sortorder"); }
	public void setSortOrder(float v) { setField("sortorder",v); }
	public int getASort() { return getIntField("asort"); }
	public void setASort(int v) { setField("asort",v); }

	public boolean getStateOpen() { return getBooleanField("stateopen"); }
	public void setStateOpen(boolean v) { setField("stateopen",v); }

	public CDTravelInfoChapter getRParentchapter() { return getObject("rparentchapter",CDTravelInfoChapter.class); }
	public void setRParentchapter(CDTravelInfoChapter v) { setRParentchapter(v,true); }
	public void setRParentchapter(CDTravelInfoChapter v,boolean invupdate) {
		setObject("rparentchapter",v);
	}
	
	/**
	 * Parent and subchapter accessors share the key "rparentchapter": the one-to-many lookup finds
	 * children by it and setRParentchapter writes it.
	 */
	public HashSet<CDTravelInfoChapter> getRSubChapters() { return getSetOM("rparentchapter",CDTravelInfoChapter.class); }
	public void addRSubChapter(CDTravelInfoChapter v) {addRSubChapter(v,true); }
	public void delRSubChapter(CDTravelInfoChapter v) {delRSubChapter(v,true); }
	/**
	 * Adding makes this chapter the child's parent and removing clears the child's parent to null,
	 * only when invupdate is true; the child's setter stores the reference whatever flag it gets.
	 */
	public void addRSubChapter(CDTravelInfoChapter v,boolean invupdate) {
		if (invupdate) {
			v.setRParentchapter(this,false);
		}
	}
	public void delRSubChapter(CDTravelInfoChapter v,boolean invupdate) {
		if (invupdate) {
			v.setRParentchapter(null,false);
		}
	}

	public String getFullBodyText() {
		// The source is shown after a rule in 0.75em text, below the body paragraph.
		return "<p>" + this.getABodytext() + "</p>" +
				"<hr>" +
				"<p style=\"font-size: 0.75em;\">" + this.getASource() + "</p>";
	}

	/**
	 * Returns the eventually attached image - possibly null if there is none.
	 */
	public Bitmap getImage(Context ctx) {
		String filename = "images/" + this.getAImage();
		Bitmap bitmap = null;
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
		// The mail section matches getFullBodyText but adds a heading with the title and a closing
		// rule.
		result += "<hr>" +
			"<h2>Algemene Reisinformatie: " + this.getATitle() + "</h2>" +
			"<p>" + this.getABodytext() + "</p>" +
			"<p style=\"font-size: 0.75em;\">" + this.getASource() + "</p>" +
			"<hr>";
		return result;
	}

	@Override
	public void delete() {
		// The subchapter set goes to the inherited delete overload before this chapter is deleted,
		// so the children go first.
		this.delete(this.getRSubChapters());
		super.delete();
	}
}
