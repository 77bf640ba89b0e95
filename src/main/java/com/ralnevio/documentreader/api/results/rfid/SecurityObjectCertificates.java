/*
 * Wraps the certificate data found under the Certificate_Data key. The String overload returns
 * null for empty or unparsable text, while the JSONObject overload returns null only for a null
 * object.
 */
package com.ralnevio.documentreader.api.results.rfid;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONObject;

/**
 * Security object certificates
 */
public class SecurityObjectCertificates
{
	public CertificateData securityObject;

	public static SecurityObjectCertificates fromJson( final String data )
	{
		SecurityObjectCertificates result = null;
		if( data != null && !data.isEmpty() )
		{
			try
			{
				result = SecurityObjectCertificates.fromJson( new JSONObject( data ) );
			}
			catch( Exception e )
			{
				RegulaLog.d( e );
			}
		}
		return result;
	}

	public static SecurityObjectCertificates fromJson( final JSONObject data )
	{
		if( data != null )
		{
			SecurityObjectCertificates result = new SecurityObjectCertificates();
			result.securityObject = CertificateData.fromJson( data.optJSONObject( "Certificate_Data" ) );
			return result;
		}

		return null;
	}
}
