/*
 * Reads the NotAfter and NotBefore bounds as Value objects, each left to whatever Value.fromJson
 * returns when its key is missing or not an object. The String overload returns null on empty or
 * unparsable text.
 */
package com.ralnevio.documentreader.api.results.rfid;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONObject;

public class Validity
{
	public Value notAfter;
	public Value notBefore;

	public static Validity fromJson( final String data )
	{
		Validity result = null;
		if( data != null && !data.isEmpty() )
		{
			try
			{
				result = Validity.fromJson( new JSONObject( data ) );
			}
			catch( Exception e )
			{
				RegulaLog.d( e );
			}
		}
		return result;
	}

	public static Validity fromJson( final JSONObject data )
	{
		if( data != null )
		{
			Validity result = new Validity();
			result.notAfter = Value.fromJson( data.optJSONObject( "NotAfter" ) );
			result.notBefore = Value.fromJson( data.optJSONObject( "NotBefore" ) );
			return result;
		}

		return null;
	}
}
