package com.zenvara.local;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * Host fix: Robolectric lists the files of an asset folder's subfolders with their path
 * ("1/song.xml"); Android lists the subfolders ("1"), which MenuUI.getLocalList reads as song ids.
 */
@Implements(value = AssetManager.class, minSdk = 34)
public class AssetListShadow extends ShadowArscAssetManager14 {
	@Implementation
	protected static String[] nativeList(long ptr, String path) throws IOException {
		String[] names = ShadowArscAssetManager14.nativeList(ptr, path);
		// A null list passes through unchanged.
		if (names == null)
			return null;
		// LinkedHashSet keeps first-seen order and drops repeats: "1/song.xml", "1/a.png",
		// "2/song.xml" give "1", "2".
		Set<String> kept = new LinkedHashSet<>();
		for (String name : names) {
			int slash = name.indexOf('/');
			kept.add(slash < 0 ? name : name.substring(0, slash));
		}
		return kept.toArray(new String[0]);
	}
}
