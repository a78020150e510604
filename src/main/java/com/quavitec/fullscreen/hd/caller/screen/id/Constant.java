package com.quavitec.fullscreen.hd.caller.screen.id;

/**
 * Shared configuration values; url is static but not final, so code can reassign it.
 */
public class Constant  {
	
	 // URL of the XML API source
	 public static String url = "https://content.example/s/config.xml" ;

}
