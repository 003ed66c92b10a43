package com.evrilio.utils;

/**
 * Build-time switches. NativeUtils checks USE_AD_MOB and USE_GOOGLE_PLAY_GAME_SERVICES and skips
 * ad or Games calls when they are false.
 */
public class ConfigUtils {
    public static final boolean AD_MOB_DEBUG = true;
    
    // Open this Flag if you want to use AdMob.
    public static final boolean USE_AD_MOB = true;
    
    // Open this Flag if you want to use full screen ad in AdMob.
    public static final boolean AD_MOB_ENABLE_FULLSCREEN = true;
    
    // Open this Flag if you want to use banner ad in AdMob.
    public static final boolean AD_MOB_ENABLE_BANNER = false;
    
    // Open this Flag if you want to use mid screen ad in AdMob.
    public static final boolean AD_MOB_ENABLE_MIDDLE = false;
	
    // Open this Flag if you want to use Google Play Game Service.
	public static final boolean USE_GOOGLE_PLAY_GAME_SERVICES = true;
	
    // Open this Flag if you want to save data in the cloud with Google Play
    // Game Service.
    public static final boolean GOOGLE_PLAY_IN_CLOUD_SAVE = false;
}
