package ssc.android.realtimewallpaper.trial;

/**
 * This class contains all static Preferences used in the Wallpaper.
 *
 */
public class MyPreferences {
  public static int THEME_REALISTIC = 0, THEME_FANTASY = 1;
  /**
   * Read directly by the renderer; expired is checked on every frame.
   */
  public static boolean showAnimations = true, showMeteors = true, meteorsTouch = true, meteorsNight = true;
  public static int background = 0;
  public static boolean expired = false;
}
