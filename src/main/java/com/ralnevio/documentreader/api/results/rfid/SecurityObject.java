/*
 * Converts one security object entry from JSON, filling its reference, type and version. It also
 * builds a list of signer infos, each converted by SignerInfo.fromJson, and a list of numeric
 * notifications. The String overload parses the text first and returns null on any failure.
 */
package com.ralnevio.documentreader.api.results.rfid;

import com.ralnevio.common.utils.RegulaLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SecurityObject
{
	public int fileReference;
	public String objectType;
	public ArrayList<SignerInfo> signerInfos;
	public ArrayList<Long> notifications;
	public int version;

	public static SecurityObject fromJson( final String data )
	{
		SecurityObject result = null;
		if( data != null && !data.isEmpty() )
		{
			try
			{
				result = SecurityObject.fromJson( new JSONObject( data ) );
			}
			catch( Exception e )
			{
				RegulaLog.d( e );
			}
		}
		return result;
	}

	public static SecurityObject fromJson( final JSONObject data )
	{
		if( data != null )
		{
			SecurityObject result = new SecurityObject();
			result.fileReference = data.optInt( "FileReference" );
			result.objectType = data.optString( "ObjectType" );
			result.version = data.optInt( "Version" );

			final JSONArray signerInfosArray = data.optJSONArray( "SignerInfos" );
			if( signerInfosArray != null )
			{
				// This list exists only when SignerInfos holds an array, and the same holds for
				// notifications, so callers must handle null for both.
				result.signerInfos = new ArrayList<>();
				for( int i = 0; i < signerInfosArray.length(); i++ )
				{
					SignerInfo item = SignerInfo.fromJson( signerInfosArray.optJSONObject( i ) );
					if( item != null )
					{
						result.signerInfos.add( item );
					}
				}
			}

			final JSONArray notificationsArray = data.optJSONArray( "Notifications" );
			if( notificationsArray != null )
			{
				result.notifications = new ArrayList<>();
				for( int i = 0; i < notificationsArray.length(); i++ )
				{
					// Entries that cannot be read as a number come back as the fallback -100500
					// and are left out of the list.
					long item = notificationsArray.optLong( i, -100500 );
					if( item != -100500 )
					{
						result.notifications.add( item );
					}
				}
			}

			return result;
		}

		return null;
	}
}
