/*
 * Holds one typed value read from JSON as data text, length, status, type and format. Absent
 * numeric keys become 0 and absent text keys become empty strings. The String overload returns
 * null for null, empty or unparsable input.
 */
package com.ralnevio.documentreader.api.results.rfid;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONObject;

public class Value
{
	public String data;
	public int length;
	public long status;
	public int type;
	public String format;

	public static Value fromJson( final String data )
	{
		Value result = null;
		if( data != null && !data.isEmpty() )
		{
			try
			{
				result = Value.fromJson( new JSONObject( data ) );
			}
			catch( Exception e )
			{
				RegulaLog.d( e );
			}
		}
		return result;
	}

	public static Value fromJson( final JSONObject data )
	{
		if( data != null )
		{
			Value result = new Value();
			result.data = data.optString( "Data" );
			result.length = data.optInt( "Length" );
			result.status = data.optLong( "Status" );
			result.type = data.optInt( "Type" );
			result.format = data.optString( "Format" );
			return result;
		}

		return null;
	}
}
