/*
 * Orders Integer values ascending by their int value, returning 1, 0 or -1.
 */
package ssc.android.realtimewallpaper.trial;

import java.util.Comparator;

public class ShapeComparator implements Comparator<Integer> {

	@Override
	public int compare(Integer lhs, Integer rhs) {
		
		return lhs.intValue() > rhs.intValue() ? 1 : (lhs.intValue() == rhs.intValue() ? 0 : -1);
	}
	
	

}
