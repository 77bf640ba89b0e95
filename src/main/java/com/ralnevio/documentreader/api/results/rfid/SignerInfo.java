/*
 * Converts a signer info entry from JSON. Text fields, status and version are read directly, and
 * Authority and Value objects come from their own fromJson methods. Three arrays become lists of
 * notification codes, CertificateChain items and Extension attributes. SecurityObject.fromJson
 * calls this once per SignerInfos element.
 */
package com.ralnevio.documentreader.api.results.rfid;

import com.ralnevio.common.utils.RegulaLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignerInfo
{
	public String dataToHash;
	public String digestAlgorithm;
	public Authority issuer;
	public long paStatus;
	public Value serialNumber;
	public Value signature;
	public String signatureAlgorithm;
	public Value subjectKeyIdentifier;
	public int version;
	public ArrayList<Long> notifications;
	public ArrayList<CertificateChain> certificateChain;
	public ArrayList<Extension> signedAttributes;

	public static SignerInfo fromJson( final String data )
	{
		SignerInfo result = null;
		if( data != null && !data.isEmpty() )
		{
			try
			{
				result = SignerInfo.fromJson( new JSONObject( data ) );
			}
			catch( Exception e )
			{
				RegulaLog.d( e );
			}
		}
		return result;
	}

	public static SignerInfo fromJson( final JSONObject data )
	{
		if( data != null )
		{
			SignerInfo result = new SignerInfo();
			// optString gives an empty string rather than null when a key is missing, so these
			// text fields are not null after conversion.
			result.dataToHash = data.optString( "DataToHash" );
			result.digestAlgorithm = data.optString( "DigestAlgorithm" );
			result.issuer = Authority.fromJson( data.optJSONObject( "Issuer" ) );
			result.paStatus = data.optLong( "PA_Status" );
			result.serialNumber = Value.fromJson( data.optJSONObject( "SerialNumber" ) );
			result.signature = Value.fromJson( data.optJSONObject( "Signature" ) );
			result.signatureAlgorithm = data.optString( "SignatureAlgorithm" );
			result.subjectKeyIdentifier = Value.fromJson( data.optJSONObject( "SubjectKeyIdentifier" ) );
			result.version = data.optInt( "Version" );

			final JSONArray notificationsArray = data.optJSONArray( "Notifications" );
			if( notificationsArray != null )
			{
				// Each list is created only when its key holds an array. So notifications,
				// certificateChain and signedAttributes are null when their key is missing, but
				// empty when the array is empty.
				result.notifications = new ArrayList<>();
				for( int i = 0; i < notificationsArray.length(); i++ )
				{
					// -100500 is the fallback for entries that cannot be read as a number; such
					// entries are skipped.
					long item = notificationsArray.optLong( i, -100500 );
					if( item != -100500 )
					{
						result.notifications.add( item );
					}
				}
			}

			final JSONArray certificateChainArray = data.optJSONArray( "CertificateChain" );
			if( certificateChainArray != null )
			{
				result.certificateChain = new ArrayList<>();
				for( int i = 0; i < certificateChainArray.length(); i++ )
				{
					// Chain elements whose conversion returns null are dropped, so positions can
					// shift relative to the JSON array.
					CertificateChain item = CertificateChain.fromJson( certificateChainArray.optJSONObject( i ) );
					if( item != null )
					{
						result.certificateChain.add( item );
					}
				}
			}

			final JSONArray signedAttributesArray = data.optJSONArray( "SignedAttributes" );
			if( signedAttributesArray != null )
			{
				result.signedAttributes = new ArrayList<>();
				for( int i = 0; i < signedAttributesArray.length(); i++ )
				{
					Extension item = Extension.fromJson( signedAttributesArray.optJSONObject( i ) );
					if( item != null )
					{
						result.signedAttributes.add( item );
					}
				}
			}

			return result;
		}

		return null;
	}
}
