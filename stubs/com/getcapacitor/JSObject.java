/* Stand-in for Capacitor's JSObject: a JSON object handed between the page and a plugin. */
package com.getcapacitor;

import org.json.JSONObject;

public class JSObject extends JSONObject {
}
