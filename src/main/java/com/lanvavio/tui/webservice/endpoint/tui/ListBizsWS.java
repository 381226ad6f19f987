/*
 * Requests one page of the bizs list from "/ws/tui/lst_bizs" under LesConst.WEB_SERVICE_ROOT,
 * optionally narrowed by a type. It returns the response text, or null after a caught exception.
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

public class ListBizsWS {

  public ListBizsWS() {
  }

  public String request(Context context, String type, int start, int length) {
    String result = null;

    try {
      List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
      // The type argument is sent under the key "seller", and only when it is non-null.
      if (type != null) {
        nameValuePairs.add(new BasicNameValuePair("seller", type));
      }
      // Paging is sent as decimal text; for example, start 0 and length 15 give s="0" and l="15".
      nameValuePairs.add(new BasicNameValuePair("s", start + ""));
      nameValuePairs.add(new BasicNameValuePair("l", length + ""));

      nameValuePairs.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

      String url = LesConst.WEB_SERVICE_ROOT + "/ws/tui/lst_bizs";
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
