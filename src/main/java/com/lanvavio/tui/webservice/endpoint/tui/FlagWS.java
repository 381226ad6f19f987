/*
 * Posts a flag for an item, made of its id, a type value and detail text plus the current user id,
 * to "/ws/tui/flag" under LesConst.WEB_SERVICE_ROOT. It returns the response text, or null after a
 * caught exception. The class itself holds no state.
 */
package com.lanvavio.tui.webservice.endpoint.tui;

import android.content.Context;

import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.util.UrlLinker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParserException;

public class FlagWS {

  public FlagWS() {
  }

  public String request(Context context, String itemId, String type, String detail) {
    String result = null;

    try {
      List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
      nameValuePairs.add(new BasicNameValuePair("item_id", itemId));
      // Type and detail are sent verbatim under the one-letter keys t and d, and neither is
      // checked for null here.
      nameValuePairs.add(new BasicNameValuePair("t", type));
      nameValuePairs.add(new BasicNameValuePair("d", detail));
      nameValuePairs.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

      String url = LesConst.WEB_SERVICE_ROOT + "/ws/tui/flag";
      result = UrlLinker.doPost(context, url, nameValuePairs, LesConst.UTF_8);
    } catch (IOException e) {
      e.printStackTrace();
    } catch (XmlPullParserException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Null means doPost gave null or an exception was caught and printed.
    return result;
  }
}
