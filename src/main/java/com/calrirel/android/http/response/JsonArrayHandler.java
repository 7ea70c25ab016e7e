/*
 * Lets JsonObjectHandler accept a top-level JSON array by wrapping it in an object under the key
 * "Array", which the parser reads back with unwrapArray.
 */
package com.calrirel.android.http.response;

import com.calrirel.android.http.request.HttpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonArrayHandler<R> extends JsonObjectHandler<R> {
  public JsonArrayHandler(HttpRequest request, JsonParser<R> parser, ResultCallback<R> callback) {
    super(request, parser, callback);
  }

  public static JSONArray unwrapArray(JSONObject json) throws JSONException {
    return json.getJSONArray("Array");
  }

  /**
   * parseBody also uses this method for 409 and 412 bodies, so those error bodies must be arrays
   * too.
   */
  @Override protected JSONObject parseJson(String content) throws JSONException {
    JSONObject json = new JSONObject();
    json.put("Array", new JSONArray(new JSONTokener(content)));
    return json;
  }
}
