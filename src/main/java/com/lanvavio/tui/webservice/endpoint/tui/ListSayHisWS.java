/*
 * Requests one page of the sayhis list from "/ws/tui/lst_sayhis" under LesConst.WEB_SERVICE_ROOT.
 * It sends only paging and the current user id, and returns the response text or null after a
 * caught exception.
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

public class ListSayHisWS {

  public ListSayHisWS() {
  }

  public String request(Context context, int start, int length) {
    String result = null;

    try {
      List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

      // start and length become decimal text with no range check; for example, start 0 and length
      // 20 send s="0" and l="20".
      nameValuePairs.add(new BasicNameValuePair("s", start + ""));
      nameValuePairs.add(new BasicNameValuePair("l", length + ""));
      nameValuePairs.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

      String url = LesConst.WEB_SERVICE_ROOT + "/ws/tui/lst_sayhis";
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
