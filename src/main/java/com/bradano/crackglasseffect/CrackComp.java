/*
 * Holds the settings for one cracked-photo render: crack and shadow ids, photo effect, brightness
 * and blur.
 */
package com.bradano.crackglasseffect;

public class CrackComp {

	//constructor
	
	public CrackComp(){
		 crack = "01";
		 effectPhoto = "NORMAL";
		 brightness = 100;
		 blur = 0;
	     shadow = "01";
	}   
	public String crack;
	public String effectPhoto;
	public int brightness;
	public int blur; 
	public String shadow;
}
