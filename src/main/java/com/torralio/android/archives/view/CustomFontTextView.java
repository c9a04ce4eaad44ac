/*
 * A TextView that applies one of five bundled fonts chosen by name, taken either from the
 * unprefixed "typefaceName" XML attribute or from a constructor argument. All constructors that
 * take a name pass it through getTypeface and keep the default font when it returns null.
 * getTypeface matches the name case-insensitively against the five constants and loads the
 * matching font from assets only on its first request. The loaded font is cached in a public
 * static field that every instance shares.
 */
package com.torralio.android.archives.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomFontTextView extends TextView
{

	public static final String ANT_B3 = "theantb3";
	public static final String ANT_B5 = "theantb5";
	public static final String ANT_B7 = "theantb7";
	public static final String GEORGIA = "georgia";
	public static final String FETTE = "fette";
	

	//Typeface statiques
	public static Typeface AntB3;
	public static Typeface AntB5;
	public static Typeface AntB7;
	public static Typeface Georgia;
	public static Typeface Fette;

	public CustomFontTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		// The attribute is read with a null namespace, so it must be written without a prefix in
		// the layout XML; when it is absent, the default font stays.
		String customFont = attrs.getAttributeValue(null, "typefaceName");
		if (customFont != null)
		{
			Typeface typeface = getTypeface(context, customFont);
			if (typeface != null)
			{
				setTypeface(typeface);
			}
		}
	}

	public CustomFontTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		String customFont = attrs.getAttributeValue(null, "typefaceName");
		if (customFont != null)
		{
			Typeface typeface = getTypeface(context, customFont);
			if (typeface != null)
			{
				setTypeface(typeface);
			}
		}
	}

	public CustomFontTextView(Context context, String typefaceName)
	{
		super(context);

		if (typefaceName != null)
		{
			Typeface typeface = getTypeface(context, typefaceName);
			if (typeface != null)
			{
				setTypeface(typeface);
			}
		}
	}	
	
	public CustomFontTextView(Context context)
	{
		super(context);
	}	

	public static Typeface getTypeface(Context context, String typefaceName)
	{
		Typeface typeface = null;
		// The name is lowercased before each comparison, so "Georgia" and "GEORGIA" both match; a
		// null name would throw here, which is why the constructors check for null first.
		if (typefaceName.toLowerCase().equals(ANT_B3))
		{
			if (AntB3 == null)
			{
				// Created only while the static field is null, then reused by every later call
				// whatever context is passed.
				AntB3 = Typeface.createFromAsset(context.getAssets(), "fonts/TheAntB3Lig.ttf");
			}
			typeface = AntB3;
		}
		else if (typefaceName.toLowerCase().equals(ANT_B5))
		{
			if (AntB5 == null)
			{
				AntB5 = Typeface.createFromAsset(context.getAssets(), "fonts/TheAntB5.ttf");
			}
			typeface = AntB5;
		}
		else if (typefaceName.toLowerCase().equals(ANT_B7))
		{
			if (AntB7 == null)
			{
				AntB7 = Typeface.createFromAsset(context.getAssets(), "fonts/TheAntB7Bol.ttf");
			}
			typeface = AntB7;
		}
		else if (typefaceName.toLowerCase().equals(GEORGIA))
		{
			if (Georgia == null)
			{
				Georgia = Typeface.createFromAsset(context.getAssets(), "fonts/Georgia.ttf");
			}
			typeface = Georgia;
		}
		else if (typefaceName.toLowerCase().equals(FETTE))
		{
			if (Fette == null)
			{
				Fette = Typeface.createFromAsset(context.getAssets(), "fonts/FetteEngschrift-LG0.ttf");
			}
			typeface = Fette;
		}		
		
		// Stays null when the name matches none of the five constants.
		return typeface;
	}
}
