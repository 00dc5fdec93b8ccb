/*
 * Holds an option's title, icon, typeface and text colour, with the colour defaulting to a fixed
 * value set in the constructor.
 */
package com.bradano.crackglasseffect;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public class CustomOption
{
    public CharSequence title;
    public Drawable icon;
    public Typeface font;
    public int colorText;

    public CustomOption()
    {
        this.colorText=Color.parseColor("#acadac");
    }
}
