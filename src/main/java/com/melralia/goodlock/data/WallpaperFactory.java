package com.melralia.goodlock.data;

/**
 * This class declares no members.
 */
public class WallpaperFactory {
	
}
