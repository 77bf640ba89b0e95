/*
 * Builds an RFID session result from JSON. The String entry point parses the text and hands the
 * JSONObject to the second fromJson, which fills the scalar fields and passes each nested object
 * or array element to that type's own fromJson. Missing numeric keys fall back to the org.json
 * default of 0. Array elements whose conversion returns null are dropped rather than stored.
 */
package com.ralnevio.documentreader.api.results.rfid;

import com.ralnevio.common.utils.RegulaLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RFIDSessionData
{
	public CardProperties cardProperties;
	public long extLeSupport;
	public long processTime;
	public long status;
	public int totalBytesReceived;
	public int totalBytesSent;
	public ArrayList<AccessControlProcedureType> accessControls;
	public ArrayList<Application> applications;
	public ArrayList<SecurityObject> securityObjects;

	/**
	 * Returns null for null or empty text, and also when parsing throws; the exception is logged
	 * and not rethrown.
	 */
	public static RFIDSessionData fromJson( final String data )
	{
		RFIDSessionData result = null;
		if( data != null && !data.isEmpty() )
		{
			try
			{
				result = RFIDSessionData.fromJson( new JSONObject( data ) );
			}
			catch( Exception e )
			{
				RegulaLog.d( e );
			}
		}
		return result;
	}

	public static RFIDSessionData fromJson( final JSONObject data )
	{
		if( data != null )
		{
			RFIDSessionData result = new RFIDSessionData();
			result.cardProperties = CardProperties.fromJson( data.optJSONObject( "CardProperties" ) );
			result.extLeSupport = data.optLong( "ExtLeSupport" );
			result.processTime = data.optLong( "ProcessTime" );
			result.status = data.optLong( "Status" );
			result.totalBytesReceived = data.optInt( "TotalBytesReceived" );
			result.totalBytesSent = data.optInt( "TotalBytesSent" );

			// accessControls is created before the key is checked, so it is an empty list when
			// AccessControls is absent. applications and securityObjects below stay null in that
			// case.
			result.accessControls = new ArrayList<>();
			JSONArray array = data.optJSONArray( "AccessControls" );
			if( array != null )
			{
				for( int i = 0; i < array.length(); i++ )
				{
					// Elements whose conversion returns null are skipped, so list positions need
					// not match the JSON array's indexes.
					AccessControlProcedureType item = AccessControlProcedureType.fromJson( array.optJSONObject( i ) );
					if( item != null )
					{
						result.accessControls.add( item );
					}
				}
			}

			array = data.optJSONArray( "Applications" );
			if( array != null )
			{
				result.applications = new ArrayList<>();
				for( int i = 0; i < array.length(); i++ )
				{
					Application item = Application.fromJson( array.optJSONObject( i ) );
					if( item != null )
					{
						result.applications.add( item );
					}
				}
			}

			array = data.optJSONArray( "SecurityObjects" );
			if( array != null )
			{
				result.securityObjects = new ArrayList<>();
				for( int i = 0; i < array.length(); i++ )
				{
					SecurityObject item = SecurityObject.fromJson( array.optJSONObject( i ) );
					if( item != null )
					{
						result.securityObjects.add( item );
					}
				}
			}

			return result;
		}

		return null;
	}

}
