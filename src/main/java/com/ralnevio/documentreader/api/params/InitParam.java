/*
 * Wraps an application path and turns it into a one-key JSON object.
 */
package com.ralnevio.documentreader.api.params;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONObject;

public class InitParam {
	
	public String applicationPath;

	public InitParam(String applicationPath){
		this.applicationPath = applicationPath;
	}
	
	public String toJson(){
		JSONObject json = new JSONObject();
		try {
			json.put("applicationPath", this.applicationPath);
			return json.toString();
		} catch (Exception e) {
            RegulaLog.d(e);
			// On failure the exception is logged and null is returned, so callers may receive
			// null.
			return null;
		}
	}
}
