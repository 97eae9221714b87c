/*
 * Shared constants: gradient type ids, integer keys under which FantasyRenderer stores its shapes,
 * preference key names, the trial length, the HTML expiry message and RGBA colour tables for the
 * background gradient. FantasyRenderer passes one source, middle and end table of the same time of
 * day, together with the matching type id, to Gradient.
 */
package ssc.android.realtimewallpaper.trial;

public class Constants {
	/**
	 * Stored as a Gradient's type and compared in FantasyRenderer.onUserPresent to decide whether
	 * the gradient must be rebuilt.
	 */
	public static final int GRADIENT_DAY = 1;
	public static final int GRADIENT_NIGHT = 2;
	
	//draw order: lower keys in background, higher keys in front.
	public static final String REPLACE_CELESTIAL = "intent.replacecelestial";
	/**
	 * Keys in FantasyRenderer's shape map; putting a second shape under an existing key replaces
	 * the first, so they must stay distinct from each other and from the cloud keys 5 to 8.
	 */
	public static  int STARS = 1;
	/**
	 * checkCelestial casts the entry under this key to Celestial, so only a Celestial may be
	 * stored here.
	 */
	public static  int CELESTIAL = 3;
	/**
	 * onResume casts this entry to Foreground.
	 */
	public static  int MOUNTAINS = 30;
	public static  int METEOR = 31;
	/**
	 * createCloud probes upward from here for the first unused key; with at most four clouds they
	 * take 5 to 8.
	 */
	public static  int CLOUD = 5; // id added to 5 - multiple clouds may be open
	/**
	 * Only one of NIGHTEFFECT and DAYEFFECT is present at a time; checkCelestial removes both and
	 * re-adds the one for the current time.
	 */
	public static  int NIGHTEFFECT = 2;
	public static  int DAYEFFECT = 4;
	/**
	 * Boolean in default SharedPreferences from which ExpirationActivity presets its checkbox and
	 * to which it saves the choice on back press.
	 */
	public static String HIDE_NOTIFICATION = "hidenoti";
	public static String EXPIRED = "expired";
	public static String INSTALLATION_DATE = "instdate";
	//5 days.
	public static long WEEK_IN_MS = 1000l * 60l * 60l * 24l * 5l;
	/**
	 * Contains HTML tags; ExpirationActivity renders it through Html.fromHtml.
	 */
	public static String expirationText = "Your trial Version of RealTime "
			+ "LiveWallpaper seems to have expired.<br><br>" +
			"<b>What does this mean?</b><br><br>"
			+ "You downloaded the trial version of this "
			+ "application, which is fully functional for 5 "
			+ "days. You can continue to use the wallpaper "
			+ "but note that from now on the wallpaper will be "
			+ "static i.e. animations and changing backgrounds are disabled."
			+ "<br><br>"
			+ "<b>Why is that?</b>" +
			"<br><br>I developed this application over several months work in my spare time. "
			+ "Ensuring a certain quality level is pretty tedious as bugfixing takes a lot of time and "
			+ "effort. Thus I think a small fee is justified. :)";
	
	// gradient colors: red, green, blue, alpha per vertex
	
	public static final float[] GRADIENT_NIGHT_SRCCOLOR = new float[] { .15f, .3f, .65f, 1f, .15f, .3f, .65f, 1f,
		 .12f, .27f, .62f, 1f, .12f, .27f, .62f, 1f, .04f, .15f, .43f, 1f, .04f, .15f, .43f, 1f,
		 .01f, .07f, .26f, 1f, .01f, .07f, .26f, 1f, 
		 .03f, .05f, .14f,1f, .03f, .05f, .14f,1f };
		
		//background gradient for night screen.
		public static final float[] GRADIENT_NIGHT_MIDCOLOR = new float[] { .15f, .3f, .65f, 1f, .15f, .3f, .65f, 1f, 
			 .12f, .27f, .62f, 1f, .12f, .27f, .62f, 1f, .01f, .07f, .26f, 1f, .01f, .07f, .26f, 1f,
			 .03f, .05f, .14f,1f, .03f, .05f, .14f,1f, 
			 .03f, .05f, .14f,1f,.03f, .05f, .14f, 1f };
		
		//background gradient for night screen.
		public static final float[] GRADIENT_NIGHT_DESTCOLOR = new float[] { .96f, .83f, .21f,1f, .96f, .83f, .21f,1f, 
			 .88f, .52f, .46f,1f, .88f, .52f, .46f,1f, .46f, .35f, .45f,1f, .46f, .35f, .45f,1f,
			 .23f, .29f, .42f,1f, .23f, .29f, .42f,1f, 
			 .0f, .09f, .21f ,1f, .0f, .09f, .21f,1f};
		
    //background gradient for day screen: SOURCE
    public static final float[] GRADIENT_DAY_SRCCOLOR = new float[] {.96f, .83f, .21f,1f, .96f, .83f, .21f,1f, 
    																								.88f, .52f, .46f,1f, .88f, .52f, .46f,1f, .36f, .35f, .45f, 1f, .36f, .35f, .45f, 1f,
    																								 .23f, .29f, .42f,1f, .23f, .29f, .42f,1f, 
    																								 .0f, .09f, .21f ,1f, .0f, .09f, .21f,1f};
	
	//background gradient for day screen: MIDDLE 
	public static final float[] GRADIENT_DAY_MIDCOLOR = new float[] { 1f, 1f, 1f,1f, 1f, 1f, 1f,1f, 
		 .47f, .7f, 1f,1f, .47f, .6f, 1f,1f, .21f, .49f, 1f, 1f, .21f, .49f, 1f, 1f,
		 .1f, .2f, 1f, 1f, .1f, .2f, 1f,1f, 
		 0f, 0f,.80f,1f, 0f, 0f, .80f,1f};
	
	//background gradient for day screen: end
	public static final float[] GRADIENT_DAY_DESTCOLOR = new float[] { .21f, .49f, 1f,1f, .21f, .49f, 1f,1f, 
		 .2f, .2f, .70f,1f, .2f, .2f, .70f,1f, .14f, .30f, 1f,1f, .14f, .30f, 1f,1f, 
		 .21f, .49f, 1f,1f, .21f, .49f, 1f,1f, 
		 .8f, .5f, .4f,1f, 1f, 0.4f,.3f,1f};
}
