/*
 * Static helpers that encode a bitmap as Base64 PNG, decode a bitmap at a reduced power-of-two
 * sample size, shift a rectangle into a container's coordinates, and put a string into JSON.
 */
package com.ralnevio.documentreader.api.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Base64;
import android.view.View;

import com.ralnevio.common.utils.RegulaLog;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

public class Common
{

	public static String toBase64( Bitmap bitmap )
	{
		String result = null;
		try
		{
			ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
			bitmap.compress( Bitmap.CompressFormat.PNG, 100, byteArrayOS );
			byte[] byteArray = byteArrayOS.toByteArray();
			result = Base64.encodeToString( byteArray, Base64.DEFAULT );
		}
		catch( Exception e )
		{
			RegulaLog.d( e );
		}
		return result;
	}

	public static Bitmap decodeSampledBitmapFromByteArray( byte[] bytes, int reqWidth, int reqHeight )
	{
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this call only fills outWidth and outHeight, which
		// calculateInSampleSize needs before the real decode.
		BitmapFactory.decodeByteArray( bytes, 0, bytes.length, options );

		options.inSampleSize = calculateInSampleSize( options, reqWidth, reqHeight );
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray( bytes, 0, bytes.length, options );
	}

	public static int calculateInSampleSize( BitmapFactory.Options options, int reqWidth, int reqHeight )
	{
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if( height > reqHeight || width > reqWidth )
		{

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Doubles while both halved sides stay above the request. For example, 4000 x 3000
			// requested at 1000 x 750 halves to 2000 x 1500 and doubles once to 2, then stops
			// because 2000 / 2 is not above 1000.
			while( ( halfHeight / inSampleSize ) > reqHeight
					&& ( halfWidth / inSampleSize ) > reqWidth )
			{
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}


	public static Rect convertRect( Rect src, View view, View container, boolean isRTL )
	{
		int[] array = new int[ 2 ];
		int[] childArray = new int[ 2 ];
		view.getLocationOnScreen( childArray );
		container.getLocationOnScreen( array );
		int left = childArray[ 0 ] - array[ 0 ];
		int top = childArray[ 1 ] - array[ 1 ];

		if ( isRTL )
		{
			// In RTL mode, top becomes the gap between the view's bottom and the container's
			// bottom, measured from below.
			top = array[ 1 ] + container.getMeasuredHeight() - ( childArray[ 1 ] + view.getMeasuredHeight() );
		}

		return new Rect( src.left + left, src.top + top, src.right + left, src.bottom + top );
	}

	public static void safePutKeyValue( JSONObject obj, String key, String value )
	{
		try
		{
			// Text starting with a brace is stored as a nested object. If that text fails to
			// parse, or value is null, the exception is logged and the key is not added.
			if ( value.startsWith( "{" ) )
			{
				obj.put( key, new JSONObject( value ) );
			}
			else
			{
				obj.put( key, value );
			}
		}
		catch ( Exception e )
		{
			RegulaLog.d( e );
		}
	}
}
