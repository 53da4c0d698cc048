/*
 * Holds two parallel sticker tables, drawable resource ids and the matching resource names, in the
 * same order. For example, index 12 is paste_20min_1 in both arrays.
 */
package com.lorlevo.app.util;

import com.thevoicelover.app.R;

public class PasteImageList {
	public static int PasteImageId[] = new int[] { 
		R.drawable.paste_littlemind_l,
		R.drawable.paste_nice_l,
		R.drawable.paste_bye_l,
		R.drawable.paste_meet_l,
		R.drawable.paste_moved_l,
		R.drawable.paste_anything_l,
		R.drawable.paste_iam_l,
		R.drawable.paste_foryou_l,
		R.drawable.paste_sincere_l,
		R.drawable.paste_fulllove_l,
		R.drawable.paste_loveyou_l,
		R.drawable.paste_missyou_l,
		R.drawable.paste_20min_1,
		R.drawable.paste_20min_2,
		R.drawable.paste_50min_1,
		R.drawable.paste_50min_2,
		};
	/**
	 * Any entry added to or removed from one array must be matched at the same index in the other,
	 * or lookups by index will pair the wrong name and image.
	 */
	public static String PasteImageString[] = new String[] { 
		"paste_littlemind_l",
		"paste_nice_l",
		"paste_bye_l",
		"paste_meet_l",
		"paste_moved_l",
		"paste_anything_l",
		"paste_iam_l",
		"paste_foryou_l",
		"paste_sincere_l",
		"paste_fulllove_l",
		"paste_loveyou_l",
		"paste_missyou_l",
		"paste_20min_1",
		"paste_20min_2",
		"paste_50min_1",
		"paste_50min_2",
		};
}
