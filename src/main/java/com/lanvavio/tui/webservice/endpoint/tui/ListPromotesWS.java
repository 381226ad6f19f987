/*
 * Requests one page of promotions from "/ws/tui/lst_proms" under LesConst.WEB_SERVICE_ROOT,
 * optionally limited to one type. It returns the response text, or null after a caught exception.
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

public class ListPromotesWS {

  public ListPromotesWS() {
  }

  public String request(Context context, String type, int start, int length) {
    String result = null;

    try {
      List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
      // A null type omits the key entirely; unlike ListBizsWS, the key used here is "type".
      if (type != null) {
        nameValuePairs.add(new BasicNameValuePair("type", type));
      }
      // Paging goes as decimal text; for example, start 10 and length 5 send s="10" and l="5".
      nameValuePairs.add(new BasicNameValuePair("s", start + ""));
      nameValuePairs.add(new BasicNameValuePair("l", length + ""));
      nameValuePairs.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

      String url = LesConst.WEB_SERVICE_ROOT + "/ws/tui/lst_proms";
      result = UrlLinker.doPost(context, url, nameValuePairs, LesConst.UTF_8);
    } catch (IOException e) {
      e.printStackTrace();
    } catch (XmlPullParserException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return result;
  }
}
