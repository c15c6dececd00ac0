/*
 * Base activity shared by the app's screens: it initializes CoreData on creation, opens and closes
 * a Flurry analytics session around each start and stop, and builds the common dialogs. Every
 * startActivity goes through startActivityForResult so that a RESULT_HOMEPRESSED result can travel
 * back up the stack. Preparing the options menu in any screen but the dashboard finishes that
 * screen with this result, and each parent that is not the dashboard then finishes in turn.
 * Subclasses also get helpers for asset or network images, live search text, text views and
 * mailing a shared item.
 */
package com.velvira.ggdopreis;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnerex.CoreData;
import com.flurry.android.FlurryAgent;
import com.velvira.ggdopreis.model.MailableCoreDataEntity;
import com.velvira.ggdopreis.utils.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class GGDBaseActivity extends Activity {

	public static final int DIALOG_WAIT = 0x79;
	public static final int DIALOG_DIAL = 0x7a;
	public static final int DIALOG_NO_SDCARD = 0x7b;
	public static final int DIALOG_UNKNOWN_APP_ERROR = 0x7c;
	public static final int DIALOG_DELETE = 0x7d;
	public static final int DIALOG_NOGPS = 0x7e;

    public static final int RESULT_HOMEPRESSED = 0x7b;

    static Method getExternalFilesDirMethod = null;
    
    // Holder for the phone number (for when the phone dialog is displayed)
    String phoneNumber = "";
   
    // default input filter.  calls onSearchTextChanged(str) with the text every
    // time it changes
	private InputFilter filter = new InputFilter() {
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			Log.v("ggd","Filter");
			return GGDBaseActivity.this.filter(source, start, end, dest, dstart, dend);
		}
	};
	/**
	 * Array form needed by EditText.setFilters; setSearchFilter installs it.
	 */
	private InputFilter[] filters = new InputFilter[] {filter};

	DialogInterface.OnClickListener finishdialoglistener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	};

	/**
	 * Dials only on the positive button; phoneNumber is read at click time, so it must be set
	 * before the dialog is shown.
	 */
	DialogInterface.OnClickListener calldialoglistener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
                Intent intent = new Intent (Intent.ACTION_DIAL, Uri.parse("tel:"+phoneNumber));
                startActivity(intent);
	    	}
		}
	};

	// check whether Activity supports getExternalFilesDir
    static {
        try {
    		Log.v("ggd", "checking for getExternalFilesDir on Activity");
            Class<?> c = Activity.class;
            Class[] partypes = new Class[1];
            partypes[0] = String.class;
            // A missing method is caught and logged, leaving getExternalFilesDirMethod null.
            getExternalFilesDirMethod = c.getMethod("getExternalFilesDir", partypes);
            
        } catch (NoSuchMethodException nsme) {
        	nsme.printStackTrace();
    		Log.v("ggd", "no such method while checking for getExternalFilesDir on Activity");
        }
    }

	protected void logFlurry(String event) {
		FlurryAgent.logEvent(event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Opens the database file under getDataDir(), the app's internal files directory; on
			// failure the error dialog is requested and the activity finishes.
			CoreData.initWithContext(this, "ggd.sqlite", "nl.velvira.ggdopreis.model", this.getDataDir());
		} catch (Exception e) {
			showDialog(DIALOG_UNKNOWN_APP_ERROR);
			e.printStackTrace();
			finish();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with onEndSession in onStop, so a session covers the time between onStart and
		// onStop.
		FlurryAgent.onStartSession(this, getString(R.string.flurrykey));
	}
	
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
    public void onDestroy() {
        super.onDestroy();
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child that reported RESULT_HOMEPRESSED makes every non-dashboard activity finish with
		// the same result, so the chain unwinds until the dashboard, which stays open.
		if (resultCode == RESULT_HOMEPRESSED) {
			if (!this.getClass().equals(GGDDashboardActivity.class)) {
				this.setResult(RESULT_HOMEPRESSED);
				this.finish();
			}
		} else {
			super.onActivityResult(requestCode,  resultCode,data);
		}
	}
	
	// when starting a new activity, allow the system to manage things
	// -- home button will kill the parent activities automatically
	@Override 
	public void startActivity(Intent i) {
		// Request code 0 is used for every launch; only the result code matters to
		// onActivityResult.
		this.startActivityForResult(i,0);
	}
	
	@Override
	  public boolean onPrepareOptionsMenu(Menu m) {
		if (!this.getClass().equals(GGDDashboardActivity.class)) {
			this.setResult(RESULT_HOMEPRESSED);
			this.finish();
		}
		// Returning false keeps the options menu from showing, so the menu key acts only as a way
		// back to the dashboard.
		return false;
	}
	
    protected void setImage(Bitmap img, int res_id) {
    	ImageView iv = (ImageView) this.findViewById(res_id);
    	iv.setVisibility(View.VISIBLE);
    	iv.setImageBitmap(img);
    }

    protected void loadImageBackground(final String filename, final int res_id) {
    	// first try to load the image from assets
    	try {
    		// A missing asset falls through to the network download.
    		InputStream is = this.getAssets().open("images/" + filename);
        	// Decoding runs on the calling thread, since the asset is local.
        	Bitmap img = BitmapFactory.decodeStream(is);
        	is.close();
        	setImage(img, res_id);
    	} catch (IOException e1) {
    		e1.printStackTrace();

    	    // The Handler is bound to the calling thread's looper, so the posted setImage runs
    	    // there and not on the download thread; this method must therefore be called from the
    	    // UI thread.
    	    final Handler h = new Handler();
            new Thread() {

                @Override
                public void run() {
                	try {
                		// The download runs on a new thread so that network access does not block
                		// the caller.
                		URL url = new GGDData(GGDBaseActivity.this).urlForImage(filename);
                		HttpURLConnection c = (HttpURLConnection) url.openConnection();
                		c.setDoInput(true);
                		c.connect();
                		InputStream is = c.getInputStream();
                		final Bitmap img = BitmapFactory.decodeStream(is);
                		is.close();
                		c.disconnect();

    	                Runnable r = new Runnable() {
    	                    public void run() {
                    			setImage(img,res_id);
    	                    }
    	                };
    	                // Views may only be changed on the UI thread, hence the post instead of a
    	                // direct setImage.
    	                h.post(r);
                	} catch (Exception e) {
                		// A failed download leaves the ImageView as it was.
                		e.printStackTrace();
                		// do nothing
                	}
                }
            }.start();
        }	
    }
    
    protected void setSearchFilter() {
		((EditText)findViewById(R.id.searchfield)).setFilters(filters);
    }
    
	/**
	 * Rebuilds the text the field will hold after the edit: dest up to dstart, then
	 * source[start,end), then dest from dend on. Typing "x" at the end of "abc" gives "abcx";
	 * deleting the "c" (empty source, dstart 2, dend 3) gives "ab".
	 */
	protected CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(source,start,end);
		ssb.insert(0, dest, 0, dstart);
		ssb.append(dest, dend, dest.length());
		String str = ssb.toString();
		this.onSearchTextChanged(str);
		
		// Returning null tells the InputFilter contract to accept the edit unchanged, so this
		// filter only observes.
		return null;
	}
    
    protected void onSearchTextChanged(String string) {
    	// to be overridden if its important to know when a search string
    	// changes (not just when a search is executed)
    	Log.v("ggd","search text changed: " + string);
	}

	public static boolean externalStorageAvailable() {
        // True only when storage is mounted read-write; read-only media counts as unavailable.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
    
	// data dir is the app's internal files dir
	@Override
	public File getDataDir() {
		return getDataDirFromContext(this);
	}

	public static File getDataDirFromContext(Context c) {
		return c.getFilesDir();
	}
	
	public void setPhoneNumber(String nr) {
		phoneNumber = nr;
		// The dial dialog is made again, with this number, the next time it is shown.
		removeDialog(DIALOG_DIAL);
	}
	
	// called to create dialog windows
	@Override
	protected Dialog onCreateDialog(int dialogid) {
		Dialog dialog;
		// Both error dialogs cannot be cancelled and close the activity through
		// finishdialoglistener; unknown ids fall to the framework's default.
		if (dialogid == DIALOG_UNKNOWN_APP_ERROR) {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle("Onbekend probleem")
			 .setCancelable(false)
			 .setMessage("Er is helaas een onbekend probleem opgetreden. De app zal nu sluiten.")
			 .setNegativeButton("Afsluiten", finishdialoglistener);
			dialog = b.create();
		} else if (dialogid == DIALOG_NO_SDCARD) {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
				b.setTitle("Geen SD kaart")
				 .setCancelable(false)
				 .setMessage("U kunt deze app helaas niet gebruiken wanneer er geen SD kaart in uw toestel zit.")
				 .setNegativeButton("Afsluiten", finishdialoglistener);
			dialog = b.create();
    	} else if (dialogid == DIALOG_DIAL) {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			// showDialog reuses the dialog, so setPhoneNumber removes it to show a new number.
			dialog = b.setMessage("Wilt u " + phoneNumber + " bellen?")
			          .setNegativeButton("Nee", calldialoglistener)
			          .setPositiveButton("Ja", calldialoglistener)
					  .create();
	    } else if (dialogid == DIALOG_WAIT) {
	        // Indeterminate and not cancellable, so it stays until code dismisses it.
	        ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
	        progress.setIndeterminate(true);
	        progress.setCancelable(false);
	        progress.setMessage("Een moment...");
		} else {
			dialog = super.onCreateDialog(dialogid);
		}
        return(dialog);
	}
	
	
	// override these if mailButton is to be shown on the page
	protected MailableCoreDataEntity itemForSharing() {
		return null;
	}
	
	protected String mailBody() {
		// Requires a subclass to override itemForSharing with a non-null item before the mail
		// button is used.
		MailableCoreDataEntity e = itemForSharing();
		return e.mailBody();
	}
	
	protected String mailSubject() {
		MailableCoreDataEntity e = itemForSharing();
		return e.mailSubject();
	}

	private String mailFooter() {
		// URL of this app on iphone/itunes
		GGDData data = new GGDData(this);
		String iOSURL = data.getConfigValue("appstoreURL");
		String androidURL = data.getConfigValue("androidmarketURL");
		// The two store links come from config values and are embedded as HTML anchors.
		return 	"<p>Ook de gratis GGD Op Reis app op je mobiel meenemen op vakantie? " +
				"Klik <a href=\"" + iOSURL + "\">hier</a> voor iPhone/iPad en " +
				"klik <a href=\"" + androidURL + "\">hier</a> voor Android.</p>";
	}
	
	public void mailButtonClick(View v) {
    	String subject = mailSubject();
    	String body = mailBody() + mailFooter();

    	Intent i = new Intent (Intent.ACTION_SEND);
    	i.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
    	// The HTML body becomes styled text via Html.fromHtml; the chooser lets the user pick the
    	// sending app.
    	i.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(body));
    	i.setType("text/html");
    	startActivity(Intent.createChooser(i, "Verstuur mail"));    	
	}
	
	
	public void setText(int id,String txt) {
		TextView tv = (TextView) findViewById(id);
		// Ids not present in the current layout are ignored.
		if (tv != null) {
			tv.setText(txt);
		}
	}

	public void setText(int id,Spanned txt) {
		TextView tv = (TextView) findViewById(id);
		if (tv != null) {
			tv.setText(txt);
		}
	}
}
